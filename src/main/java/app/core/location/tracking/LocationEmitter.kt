/*
 * Turns ObserveLocationUseCase into an Observable. Each subscription registers its own listener
 * with the location service and removes it on disposal. A missing location permission ends the
 * stream with the SecurityException instead of throwing out of subscribe.
 */
package app.core.location.tracking

import app.core.common.location.LocationData
import app.core.common.location.ObserveLocationUseCase
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/** Emits the last known location, then each update, until disposed. */
class LocationEmitter(private val observeLocationUseCase: ObserveLocationUseCase) : ObservableOnSubscribe<LocationData> {

    override fun subscribe(emitter: ObservableEmitter<LocationData>) {
        try {
            observeLocationUseCase.lastKnownLocation()?.let { emitter.onNext(it) }
            val listener = observeLocationUseCase.start { emitter.onNext(it) }
            // setCancellable calls stop when the subscriber disposes, so location updates end with
            // the subscription.
            emitter.setCancellable { observeLocationUseCase.stop(listener) }
        } catch (e: SecurityException) {
            // tryOnError drops the error if the stream is already disposed, instead of passing it
            // to the global error handler.
            emitter.tryOnError(e)
        }
    }
}
