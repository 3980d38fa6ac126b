package apk.drivers.navigation.data

import java.util.Date

/**
 * One reading of the guidance: metres to the next maneuver ([nextManeuverDistance]), the arrival
 * time (time -1 when not known) and when it was read.
 */
data class NavigationData(val nextManeuverDistance: Long, val arrivalTime: Date, val currentTime: Long)
