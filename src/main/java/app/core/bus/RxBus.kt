package app.core.bus

import apk.drivers.repository.data.communication.Message
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * App-wide events: chat messages from push, and "notes seen" from the notes screen.
 */
class RxBus {

    private val messages = PublishSubject.create<Message>()
    private val notesSeen = PublishSubject.create<Boolean>()

    fun wsMessageEvent(message: Message) = messages.onNext(message)

    fun toMessageObservable(): Observable<Message> = messages

    fun wsNotesSeenEvent(seen: Boolean) = notesSeen.onNext(seen)

    fun toNotesSeenObservable(): Observable<Boolean> = notesSeen
}
