package app.core.common.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

/**
 * The device's location from Android's location service: the last known one and updates from
 * every enabled provider. Without the location permission the service throws SecurityException.
 */
class ObserveLocationUseCase(private val context: Context) {

    private val locationManager: LocationManager
        get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun lastKnownLocation(): LocationData? =
        locationManager.getProviders(true)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
            ?.toLocationData()

    /** Calls [onLocation] with each update until [stop] with the returned listener. */
    fun start(onLocation: (LocationData) -> Unit): LocationListener {
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) = onLocation(location.toLocationData())
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
            override fun onProviderEnabled(provider: String) = Unit
            override fun onProviderDisabled(provider: String) = Unit
        }
        locationManager.getProviders(true).forEach {
            locationManager.requestLocationUpdates(it, UPDATE_INTERVAL_MS, UPDATE_DISTANCE_M, listener, Looper.getMainLooper())
        }
        return listener
    }

    fun stop(listener: LocationListener) = locationManager.removeUpdates(listener)

    private fun Location.toLocationData() = LocationData(latitude, longitude)

    private companion object {
        const val UPDATE_INTERVAL_MS = 5_000L
        const val UPDATE_DISTANCE_M = 10f
    }
}
