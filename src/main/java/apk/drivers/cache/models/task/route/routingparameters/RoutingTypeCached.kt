/*
 * Lists the two routing types, GOOGLE and HERE, stored with cached routing parameters.
 */
package apk.drivers.cache.models.task.route.routingparameters

enum class RoutingTypeCached {
   GOOGLE,
   HERE
}
