// Stand-in for the Google Maps SDK for Android v3 beta (com.google.android.libraries.maps), which no public registry serves.
package com.google.android.libraries.maps

import com.google.android.libraries.maps.model.Marker
import com.google.android.libraries.maps.model.MarkerOptions
import com.google.android.libraries.maps.model.Polyline
import com.google.android.libraries.maps.model.PolylineOptions

/**
 * A map: records the markers and lines put on it (nothing is drawn).
 */
class GoogleMap internal constructor() {

    internal val markerList = mutableListOf<Marker>()
    internal val polylineList = mutableListOf<Polyline>()

    /** The markers on the map, in the order they were added. */
    val markers: List<Marker> get() = markerList.toList()

    /** The lines on the map, in the order they were added. */
    val polylines: List<Polyline> get() = polylineList.toList()

    var mapType: Int = MAP_TYPE_NORMAL

    fun addMarker(options: MarkerOptions): Marker =
        Marker(this, options.position, options.title).also { markerList += it }

    fun addPolyline(options: PolylineOptions): Polyline =
        Polyline(this, options.points.toList(), options.color).also { polylineList += it }

    fun clear() {
        markerList.clear()
        polylineList.clear()
    }

    companion object {
        const val MAP_TYPE_NONE = 0
        const val MAP_TYPE_NORMAL = 1
    }
}
