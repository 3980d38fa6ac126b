// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.common

/** A line through the given points, in order. */
class GeoPolyline(points: List<GeoCoordinate>) {
    val allPoints: List<GeoCoordinate> = points.toList()

    val numberOfPoints: Int get() = allPoints.size
}
