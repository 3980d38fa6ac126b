/*
 * Groups a routing type with its parameters, split into one list per value kind; each list is
 * nullable, so absent and empty are distinct states.
 */
package apk.drivers.cache.models.task.route.routingparameters

data class RoutingParametersCached(
   val type: RoutingTypeCached,

   val booleanParameters: List<BooleanParameterCached>?,
   val integerParameters: List<IntegerParameterCached>?,
   val singleSelectParameters: List<SingleStringParameterCached>?,
   val multiSelectParameters: List<MultiStringParameterCached>?,
   val decimalParameters: List<DecimalParameterCached>?
)
