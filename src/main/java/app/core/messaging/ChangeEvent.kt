package app.core.messaging

/**
 * What happened to a pushed resource, e.g. "MESSAGE_CREATED", "TASK_DELETED".
 */
data class ChangeEvent(val type: String)
