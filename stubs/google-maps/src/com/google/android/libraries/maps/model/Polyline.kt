// Stand-in for the Google Maps SDK for Android v3 beta (com.google.android.libraries.maps), which no public registry serves.
package com.google.android.libraries.maps.model

import com.google.android.libraries.maps.GoogleMap

/** A line on a [GoogleMap]. */
class Polyline internal constructor(private val map: GoogleMap, val points: List<LatLng>, val color: Int) {
    fun remove() {
        map.polylineList.remove(this)
    }
}
