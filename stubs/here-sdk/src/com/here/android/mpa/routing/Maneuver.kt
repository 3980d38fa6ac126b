// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.routing

import com.here.android.mpa.common.GeoCoordinate

/**
 * A point of a route where the driver acts: a turn at a junction, a stop, or the arrival.
 * Distances are in metres.
 */
class Maneuver internal constructor(
    val action: Action,
    val turn: Turn,
    val coordinate: GeoCoordinate,
    val distanceFromStart: Int,
    val distanceToNextManeuver: Int
) {
    enum class Action { JUNCTION, STOPOVER, END }

    enum class Turn { NO_TURN, LIGHT_RIGHT, QUITE_RIGHT, HEAVY_RIGHT, LIGHT_LEFT, QUITE_LEFT, HEAVY_LEFT }
}
