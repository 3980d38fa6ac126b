/*
 * Creates a HERE map in the constructor, adds the task's route shapes and the driver's marker to
 * it, then hands it to the callback; the created objects stay in public fields for later updates.
 */
package app.core.util.map

import android.content.Context
import apk.drivers.domain.models.task.Task
import app.core.extensions.drawHereRoute
import app.core.extensions.markerFrom
import app.core.extensions.routesFrom
import app.core.util.marker.MarkerState
import com.here.android.mpa.mapping.Map as HereMap
import com.here.android.mpa.mapping.MapMarker
import com.here.android.mpa.mapping.MapObject

/**
 * A HERE map showing a task's route and the driver's marker; [onMapReady] gets the map once it is
 * drawn.
 */
class HereMapController(
    val context: Context,
    var task: Task,
    var state: MarkerState?,
    onMapReady: (HereMap) -> Unit
) {
    var map: HereMap? = null
        private set
    var routeShapes: List<MapObject> = emptyList()
    var marker: MapMarker? = null

    init {
        val map = HereMap()
        routeShapes = routesFrom(map = map, context = context, legs = task.route.legs, waypoints = task.waypoints)
        // oldMarker is null because a newly created map has no marker yet.
        marker = markerFrom(map = map, context = context, state = state, oldMarker = null)
        map.drawHereRoute(routeShapes, marker)
        // map is set before the callback runs, so the callback can already read it from the
        // controller.
        this.map = map
        onMapReady(map)
    }
}
