/*
 * Names the two routing kinds a set of routing parameters can carry.
 */
package apk.drivers.data.models.task

enum class RoutingTypeEntity {
    GOOGLE,
    HERE
}
