// Stand-in for the Google Maps SDK for Android v3 beta (com.google.android.libraries.maps), which no public registry serves.
package com.google.android.libraries.maps.model

import com.google.android.libraries.maps.GoogleMap

/** A marker on a [GoogleMap]. */
class Marker internal constructor(private val map: GoogleMap, val position: LatLng?, val title: String?) {
    fun remove() {
        map.markerList.remove(this)
    }
}
