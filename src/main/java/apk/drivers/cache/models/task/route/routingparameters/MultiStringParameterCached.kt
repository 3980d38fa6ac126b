/*
 * Pairs a routing parameter key with a set of strings, so a value appears once.
 */
package apk.drivers.cache.models.task.route.routingparameters

data class MultiStringParameterCached(
   val key: String,
   val values: Set<String>
)
