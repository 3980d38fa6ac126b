/*
 * pairs a string key with an Int value; equality compares both fields.
 */
package apk.drivers.data.models.task

data class IntegerParameterEntity(
    val key: String,
    val value: Int
)
