package app.core.common.location

/** Where the device is, in degrees. */
data class LocationData(val latitude: Double, val longitude: Double)
