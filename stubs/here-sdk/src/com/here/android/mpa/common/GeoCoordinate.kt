// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.common

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A point on the earth in degrees. Values out of range (or NaN) make it invalid.
 */
class GeoCoordinate(val latitude: Double, val longitude: Double) {

    val isValid: Boolean
        get() = latitude in -90.0..90.0 && longitude in -180.0..180.0

    /** Great-circle distance in metres. */
    fun distanceTo(other: GeoCoordinate): Double {
        val dLat = Math.toRadians(other.latitude - latitude)
        val dLng = Math.toRadians(other.longitude - longitude)
        val h = sin(dLat / 2).pow(2) +
            cos(Math.toRadians(latitude)) * cos(Math.toRadians(other.latitude)) * sin(dLng / 2).pow(2)
        return 2 * EARTH_RADIUS * asin(sqrt(h))
    }

    /** Initial bearing towards [other] in degrees clockwise from north, 0 until 360. */
    internal fun bearingTo(other: GeoCoordinate): Double {
        val lat1 = Math.toRadians(latitude)
        val lat2 = Math.toRadians(other.latitude)
        val dLng = Math.toRadians(other.longitude - longitude)
        val y = sin(dLng) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLng)
        return (Math.toDegrees(atan2(y, x)) + 360) % 360
    }

    /** The point [fraction] (0..1) of the way towards [other], linear in degrees. */
    internal fun towards(other: GeoCoordinate, fraction: Double) = GeoCoordinate(
        latitude + (other.latitude - latitude) * fraction,
        longitude + (other.longitude - longitude) * fraction
    )

    override fun equals(other: Any?) =
        other is GeoCoordinate && other.latitude == latitude && other.longitude == longitude

    override fun hashCode() = latitude.hashCode() * 31 + longitude.hashCode()

    override fun toString() = "GeoCoordinate($latitude, $longitude)"

    private companion object {
        const val EARTH_RADIUS = 6_371_000.0
    }
}
