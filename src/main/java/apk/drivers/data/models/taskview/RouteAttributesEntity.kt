/*
 * Holds a route's duration and distance, and either one may be null.
 */
package apk.drivers.data.models.taskview

data class RouteAttributesEntity(val duration: Long?, val distance: Long?)
