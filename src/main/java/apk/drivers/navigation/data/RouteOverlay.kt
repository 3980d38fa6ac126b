package apk.drivers.navigation.data

import com.here.android.mpa.mapping.MapMarker
import com.here.android.mpa.mapping.MapRoute

/**
 * What a route puts on the map: the route line and the destination marker.
 */
data class RouteOverlay(val mapRoute: MapRoute, val destinationMarker: MapMarker)
