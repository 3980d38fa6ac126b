/*
 * Names the routing provider; RoutingParameters parcels it by constant name.
 */
package apk.drivers.domain.models.task

enum class RoutingType {
    GOOGLE, HERE
}
