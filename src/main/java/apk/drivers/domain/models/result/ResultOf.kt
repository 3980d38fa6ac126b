package apk.drivers.domain.models.result

/**
 * Result of an operation: either a success value or an error.
 */
sealed class ResultOf<out R> {
    data class Success<out R>(
        val value: R
    ) : ResultOf<R>()

    /**
     * As ResultOf<Nothing>, one Error fits any result type; throwable may be null.
     */
    data class Error(
        val throwable: Throwable?
    ) : ResultOf<Nothing>()
}
