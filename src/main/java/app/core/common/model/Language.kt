package app.core.common.model

/**
 * A language the app or its voice guidance speaks: ISO code and its own name.
 */
data class Language(val code: String, val name: String)
