/*
 * Holds optional route duration and distance; either may be null independently.
 */
package apk.drivers.cache.models.taskview

data class RouteAttributesCached(
    val duration: Long?,
    val distance: Long?
)
