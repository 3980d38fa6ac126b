/*
 * Pairs a routing parameter key with a Double value for caching.
 */
package apk.drivers.cache.models.task.route.routingparameters

data class DecimalParameterCached(
   val key: String,
   val value: Double
)
