/*
 * Pairs an encoded shape string with the type that says how to read it.
 */
package apk.drivers.data.models.task

data class ShapeEntity(
    val data: String,
    val type: ShapeTypeEntity
)
