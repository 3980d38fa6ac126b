// Stand-in for the Google Maps SDK for Android v3 beta (com.google.android.libraries.maps), which no public registry serves.
package com.google.android.libraries.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A view holding one [GoogleMap]; callers forward the lifecycle to it. The map is handed out
 * after onCreate, on the next turn of the main loop, as the SDK does.
 */
class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var map: GoogleMap? = null

    var lifecycleState: String = "new"
        private set

    fun onCreate(savedInstanceState: Bundle?) {
        if (map == null) map = GoogleMap()
        lifecycleState = "created"
    }

    fun getMapAsync(callback: OnMapReadyCallback?) {
        if (callback == null) return
        post { map?.let { callback.onMapReady(it) } }
    }

    fun onStart() { lifecycleState = "started" }

    fun onResume() { lifecycleState = "resumed" }

    fun onPause() { lifecycleState = "paused" }

    fun onStop() { lifecycleState = "stopped" }

    fun onDestroy() {
        map = null
        lifecycleState = "destroyed"
    }

    fun onLowMemory() = Unit
}
