/*
 * Rest kinds that RestPoint parcels by name, so renaming a constant breaks reading.
 */
package apk.drivers.domain.models.task

enum class RestPointType {
    SHORT,
    LONG
}
