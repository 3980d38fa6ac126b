package apk.drivers.view.communication.listener

/**
 * Told when the conversations panel's collapse button is pressed.
 */
interface CollapseListener {
    fun toggleConversations()
}
