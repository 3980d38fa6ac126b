package apk.drivers.cache.models.task.route.routingparameters

/**
 * A boolean parameter used in route calculation.
 */

data class BooleanParameterCached(
   val key: String,
   val value: Boolean
)
