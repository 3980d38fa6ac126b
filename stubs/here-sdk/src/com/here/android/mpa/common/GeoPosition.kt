// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.common

/**
 * A position fix; it is valid when its coordinate is.
 */
class GeoPosition(val coordinate: GeoCoordinate) {

    val isValid: Boolean
        get() = coordinate.isValid
}
