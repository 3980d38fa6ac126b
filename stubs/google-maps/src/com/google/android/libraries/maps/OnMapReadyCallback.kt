// Stand-in for the Google Maps SDK for Android v3 beta (com.google.android.libraries.maps), which no public registry serves.
package com.google.android.libraries.maps

/** Told when a [MapView]'s [GoogleMap] can be used. */
fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
