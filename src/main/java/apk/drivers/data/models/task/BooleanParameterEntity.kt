/*
 * pairs a string key with a true or false value; immutable holder.
 */
package apk.drivers.data.models.task

data class BooleanParameterEntity(
    val key: String,
    val value: Boolean
)
