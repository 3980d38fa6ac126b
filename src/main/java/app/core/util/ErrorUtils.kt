package app.core.util

import java.io.IOException

/** Tells a failure to reach the server (no connection, timeout) from a failure it reported. */
object ErrorUtils {

    fun isNetworkError(throwable: Throwable): Boolean = throwable is IOException

    fun isOfflineError(throwable: Throwable): Boolean = isNetworkError(throwable)
}
