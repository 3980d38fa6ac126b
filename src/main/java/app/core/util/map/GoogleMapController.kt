package app.core.util.map

import android.content.Context
import androidx.core.content.ContextCompat
import apk.drivers.R
import apk.drivers.domain.models.task.Task
import app.core.extensions.pointsFrom
import app.core.util.marker.MarkerState
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.OnMapReadyCallback
import com.google.android.libraries.maps.model.LatLng
import com.google.android.libraries.maps.model.Marker
import com.google.android.libraries.maps.model.MarkerOptions
import com.google.android.libraries.maps.model.Polyline
import com.google.android.libraries.maps.model.PolylineOptions

/**
 * A Google map showing a task's route, its waypoints and the driver's marker; [onReady] gets the
 * map once the view hands it out.
 */
class GoogleMapController(
    val context: Context,
    var task: Task,
    var state: MarkerState?,
    private val onReady: (GoogleMap) -> Unit
) : OnMapReadyCallback {

    var points: List<LatLng> = emptyList()
    var marker: Marker? = null
    private var route: Polyline? = null

    override fun onMapReady(googleMap: GoogleMap) {
        onReady(googleMap)
        points = pointsFrom(
            map = googleMap,
            context = context,
            restPoints = task.route.restpoints,
            waypoints = task.waypoints,
            shapes = task.route.legs.map { it.shape.data }
        )
        marker = addMarker(googleMap)
        drawRoute(googleMap, points, marker)
    }

    /** The driver's marker for [state], replacing the previous one; no location, no marker. */
    fun addMarker(map: GoogleMap): Marker? {
        marker?.remove()
        val location = state?.location ?: return null
        return map.addMarker(MarkerOptions().position(LatLng(location.latitude, location.longitude)))
    }

    /** The route's line, replacing the previous one (the marker is already on the map). */
    fun drawRoute(map: GoogleMap, points: List<LatLng>, marker: Marker?) {
        route?.remove()
        route = map.addPolyline(PolylineOptions().addAll(points).color(ContextCompat.getColor(context, R.color.primary)))
    }
}
