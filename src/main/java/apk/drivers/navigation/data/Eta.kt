package apk.drivers.navigation.data

import java.util.Date

/**
 * Time left to the destination, distance left, and the arrival time.
 */
data class Eta(val journeyTimeSeconds: Long, val distance: Distance?, val arrivalTime: Date)
