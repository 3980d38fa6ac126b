// Stand-in for the Google Maps SDK for Android v3 beta (com.google.android.libraries.maps), which no public registry serves.
package com.google.android.libraries.maps.model

/** A point on the earth in degrees. */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
