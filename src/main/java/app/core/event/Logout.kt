package app.core.event

/**
 * The main screen's signal that the session ended.
 */
class Logout
