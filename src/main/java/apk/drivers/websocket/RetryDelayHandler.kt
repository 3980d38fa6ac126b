/*
 * Supplies retryWhen with a handler that passes the error stream to CommonUtils.retryWithDelay
 * with the argument 5.
 */
package apk.drivers.websocket

import io.reactivex.Flowable
import io.reactivex.functions.Function

import lib.common.android.utils.CommonUtils

import org.reactivestreams.Publisher

object RetryDelayHandler : Function<Flowable<Throwable>, Publisher<*>> {

    override fun apply(throwableFlowable: Flowable<Throwable>) : Publisher<*> {
        return CommonUtils.retryWithDelay(throwableFlowable, 5)
    }
}
