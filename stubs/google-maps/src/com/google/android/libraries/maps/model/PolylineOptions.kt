// Stand-in for the Google Maps SDK for Android v3 beta (com.google.android.libraries.maps), which no public registry serves.
package com.google.android.libraries.maps.model

/** What a line is to be: its points and colour. */
class PolylineOptions {
    val points = mutableListOf<LatLng>()
    var color: Int = 0xFF000000.toInt()
        private set

    fun addAll(points: Iterable<LatLng>): PolylineOptions = apply { this.points.addAll(points) }

    fun color(color: Int): PolylineOptions = apply { this.color = color }
}
