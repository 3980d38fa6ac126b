// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.mapping

import com.here.android.mpa.routing.Route

/**
 * A route drawn on a map with its colours (ARGB).
 */
class MapRoute(val route: Route) : MapObject() {
    var color = 0
    var traveledColor = 0
    var outlineColor = 0
    var isTrafficEnabled = false
}
