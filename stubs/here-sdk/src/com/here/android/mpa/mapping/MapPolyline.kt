// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.mapping

import com.here.android.mpa.common.GeoPolyline

/** A line drawn along a [GeoPolyline]. */
class MapPolyline(val polyline: GeoPolyline) : MapObject() {
    var lineColor: Int = 0
    var lineWidth: Int = 1
}
