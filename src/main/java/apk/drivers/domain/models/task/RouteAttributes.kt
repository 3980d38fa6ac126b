/*
 * Pairs an optional duration and distance in a plain, non-parcelable data class.
 */
package apk.drivers.domain.models.task

data class RouteAttributes(
    val duration: Long?,
    val distance: Long?
)
