/*
 * Two PublishSubjects let the map service push load messages and update states that the screens
 * observe.
 */
package app.core.map.utils

import app.core.map.message.MapLoadMessage
import app.core.maputils.update.MapUpdateState
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Carries the map service's results to the screens.
 */
class MapUtilsBus {

    /**
     * A PublishSubject keeps nothing, so a screen that subscribes late misses every earlier value.
     */
    private val mapLoadMessages = PublishSubject.create<MapLoadMessage>()
    private val mapUpdates = PublishSubject.create<MapUpdateState>()

    fun mapLoadMessage(message: MapLoadMessage) = mapLoadMessages.onNext(message)

    val toMapLoadMessage: Observable<MapLoadMessage>
        get() = mapLoadMessages

    fun mapUpdate(state: MapUpdateState) = mapUpdates.onNext(state)

    fun toMapUpdateObservable(): Observable<MapUpdateState> = mapUpdates
}
