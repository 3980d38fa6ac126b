package apk.drivers.cache.models.task.route.routingparameters

/**
 * A single string parameter used in route calculation.
 */

data class SingleStringParameterCached(
   val key: String,
   val value: String
)
