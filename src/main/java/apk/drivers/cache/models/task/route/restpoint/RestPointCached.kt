package apk.drivers.cache.models.task.route.restpoint

import apk.drivers.cache.models.task.route.leg.waypoint.LatLong

/**
 * Cache child entity.
 */
data class RestPointCached(
   val type: RestPointTypeCached,
   val duration: Long,
   val coordinate: LatLong
)
