/*
 * Attaches one route shape to the leg identified by legId.
 */
package apk.drivers.cache.models.taskdirections

data class LegDirectionsCached(
    val legId: Long,
    val shape: DirectionsShapeCached
)
