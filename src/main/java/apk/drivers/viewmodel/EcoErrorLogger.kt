/*
 * Logs a throwable's message under the EcoViewModel tag and drops errors without a message.
 */
package apk.drivers.viewmodel

import android.util.Log
import io.reactivex.functions.Consumer

object EcoErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.message?.let { Log.e("EcoViewModel", it) }
    }

}
