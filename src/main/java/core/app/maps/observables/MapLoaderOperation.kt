/*
 * Bridges MapLoader's shared listener model into one Single per call; each listener overrides only
 * its own completion callback.
 */
package core.app.maps.observables

import com.here.android.mpa.odml.MapLoader
import core.app.maps.MapLoaderException
import io.reactivex.Single
import io.reactivex.SingleEmitter

/**
 * Runs one loader operation ([start]) and ends with what its [listener] reports.
 */
internal fun <T> MapLoader.operation(
    start: MapLoader.() -> Boolean,
    listener: (SingleEmitter<T>) -> MapLoader.Listener
): Single<T> = Single.create { emitter ->
    val callbacks = listener(emitter)
    addListener(callbacks)
    emitter.setCancellable { removeListener(callbacks) }
    // The listener is added before start, so a completion reported during start is not missed.
    // setCancellable removes the listener when the Single ends or is disposed.
    if (!start()) emitter.tryOnError(MapLoaderException(null))
}

internal fun <T> SingleEmitter<T>.complete(value: T?, resultCode: MapLoader.ResultCode) {
    // Success needs both the successful code and a non-null value.
    if (resultCode == MapLoader.ResultCode.OPERATION_SUCCESSFUL && value != null) onSuccess(value)
    else tryOnError(MapLoaderException(resultCode))
}
