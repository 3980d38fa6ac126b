// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.mapping

import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.Image

/**
 * An image pinned to a point of a map.
 */
class MapMarker(val coordinate: GeoCoordinate, val icon: Image) : MapObject()
