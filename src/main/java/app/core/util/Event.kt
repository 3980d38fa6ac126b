package app.core.util

/**
 * A one-shot value in a view state: the first reader handles it, later readers get null.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) null else content.also { hasBeenHandled = true }

    fun getContentIfNotHandledOrReturnNull(): T? = getContentIfNotHandled()

    fun consume(): T? = getContentIfNotHandled()

    fun peekContent(): T = content
}

/**
 * An event that carries nothing but the fact that it happened.
 */
class SimpleEvent : Event<Unit>(Unit) {
    fun contentIfNotHandled(): Unit? = getContentIfNotHandled()
}
