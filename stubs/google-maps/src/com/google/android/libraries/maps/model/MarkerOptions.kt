// Stand-in for the Google Maps SDK for Android v3 beta (com.google.android.libraries.maps), which no public registry serves.
package com.google.android.libraries.maps.model

/** What a marker is to be: where, and its title. */
class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set

    fun position(position: LatLng): MarkerOptions = apply { this.position = position }

    fun title(title: String?): MarkerOptions = apply { this.title = title }
}
