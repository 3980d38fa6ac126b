package app.core.messaging

/**
 * What happened to a pushed resource: "CREATED", "UPDATED" or "DELETED".
 */
data class ChangeEvent(val type: String)
