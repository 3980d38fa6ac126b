/*
 * Pairs a routing parameter key with an Int value for caching.
 */
package apk.drivers.cache.models.task.route.routingparameters

data class IntegerParameterCached(
   val key: String,
   val value: Int
)
