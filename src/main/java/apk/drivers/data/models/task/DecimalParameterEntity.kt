/*
 * pairs a string key with a Double value; equality compares both fields.
 */
package apk.drivers.data.models.task

data class DecimalParameterEntity(
    val key: String,
    val value: Double
)
