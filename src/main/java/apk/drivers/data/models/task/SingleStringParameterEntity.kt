/*
 * One key/value string pair, compared by both fields.
 */
package apk.drivers.data.models.task

data class SingleStringParameterEntity(
    val key: String,
    val value: String
)
