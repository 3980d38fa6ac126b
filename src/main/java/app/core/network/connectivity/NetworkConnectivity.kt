/*
 * Reports the device's connectivity as a stream of results built from the active network info: one
 * on subscription, then one each time the default-network callback hears a network appear, go away
 * or change capabilities. Each event re-reads the whole state rather than using the callback's
 * network argument. Unsubscribing unregisters the callback.
 */
package app.core.network.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import apk.drivers.remote.usecase.NetworkType
import io.reactivex.Observable

/**
 * The device's connection: the current one on subscription, then every change.
 */
class NetworkConnectivity(private val context: Context) {

    fun observe(): Observable<NetworkConnectionResult> = Observable.create { emitter ->
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = emitter.onNext(current(manager))
            override fun onLost(network: Network) = emitter.onNext(current(manager))
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) =
                emitter.onNext(current(manager))
        }
        // Emitted before registering, so a subscriber has a value even when no callback ever
        // fires, such as with no network at all.
        emitter.onNext(current(manager))
        manager.registerDefaultNetworkCallback(callback)
        emitter.setCancellable { manager.unregisterNetworkCallback(callback) }
    }

    @Suppress("DEPRECATION")
    private fun current(manager: ConnectivityManager): NetworkConnectionResult {
        val info = manager.activeNetworkInfo
        val type = when {
            // No active network, or one not yet connected, counts as unavailable. Wifi is the only
            // type told apart, so any other transport reports MOBILE.
            info == null || !info.isConnected -> NetworkType.UNAVAILABLE
            info.type == ConnectivityManager.TYPE_WIFI -> NetworkType.WI_FI
            else -> NetworkType.MOBILE
        }
        return NetworkConnectionResult(type != NetworkType.UNAVAILABLE, type)
    }
}

data class NetworkConnectionResult(val isConnected: Boolean, val networkType: NetworkType)
