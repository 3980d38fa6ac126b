// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.common

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The device position from Android's location service; while a navigation is simulated, the
 * simulated positions replace it. The location service is reached once a map has been initialized
 * with the application context; a start asked for before that takes effect then.
 */
class PositioningManager private constructor() {

    enum class LocationMethod { GPS, NETWORK, GPS_NETWORK }

    fun interface OnPositionChangedListener {
        fun onPositionUpdated(method: LocationMethod, position: GeoPosition, isMapMatched: Boolean)
    }

    private var context: Context? = null
    private var method: LocationMethod? = null
    private var simulated: GeoPosition? = null
    @Volatile
    private var last: GeoPosition? = null
    private val listeners = CopyOnWriteArrayList<OnPositionChangedListener>()
    private val locationListener = LocationListener { location ->
        if (simulated == null) report(LocationMethod.GPS_NETWORK, location.toPosition())
    }

    /** The newest fix, or a position with an invalid coordinate when there has been none. */
    val lastKnownPosition: GeoPosition
        get() = simulated ?: last ?: newestLocation()?.toPosition()
        ?: GeoPosition(GeoCoordinate(Double.NaN, Double.NaN))

    fun start(method: LocationMethod): Boolean {
        this.method = method
        return requestUpdates()
    }

    fun stop() {
        method = null
        locationManager()?.removeUpdates(locationListener)
    }

    fun addListener(listener: OnPositionChangedListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: OnPositionChangedListener) {
        listeners.remove(listener)
    }

    internal fun attach(context: Context) {
        this.context = context.applicationContext
        requestUpdates()
    }

    /** A simulated drive reports its positions here; null ends the simulation. */
    internal fun simulate(position: GeoPosition?) {
        simulated = position
        position?.let { report(LocationMethod.GPS, it) }
    }

    private fun report(method: LocationMethod, position: GeoPosition) {
        last = position
        listeners.forEach { it.onPositionUpdated(method, position, false) }
    }

    @SuppressLint("MissingPermission")
    private fun requestUpdates(): Boolean {
        val manager = locationManager() ?: return false
        val method = method ?: return false
        manager.removeUpdates(locationListener)
        return providers(method).count { provider ->
            try {
                manager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, locationListener, Looper.getMainLooper())
                true
            } catch (e: SecurityException) {
                false
            } catch (e: IllegalArgumentException) {
                false
            }
        } > 0
    }

    @SuppressLint("MissingPermission")
    private fun newestLocation(): Location? {
        val manager = locationManager() ?: return null
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).mapNotNull {
            try {
                manager.getLastKnownLocation(it)
            } catch (e: SecurityException) {
                null
            } catch (e: IllegalArgumentException) {
                null
            }
        }.maxByOrNull { it.time }
    }

    private fun locationManager() = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

    private fun providers(method: LocationMethod) = when (method) {
        LocationMethod.GPS -> listOf(LocationManager.GPS_PROVIDER)
        LocationMethod.NETWORK -> listOf(LocationManager.NETWORK_PROVIDER)
        LocationMethod.GPS_NETWORK -> listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    }

    private fun Location.toPosition() = GeoPosition(GeoCoordinate(latitude, longitude))

    companion object {
        private const val UPDATE_INTERVAL_MS = 1000L
        private val instance = PositioningManager()

        @JvmStatic
        fun getInstance(): PositioningManager = instance
    }
}
