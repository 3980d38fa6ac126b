/*
 * pairs a string key with a set of strings, so repeated values collapse.
 */
package apk.drivers.data.models.task

data class MultiStringParameterEntity(
    val key: String,
    val values: Set<String>
)
