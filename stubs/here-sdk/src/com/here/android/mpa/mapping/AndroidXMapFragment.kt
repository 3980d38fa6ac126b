// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.mapping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.here.android.mpa.common.ApplicationContext
import com.here.android.mpa.common.MapEngine
import com.here.android.mpa.common.OnEngineInitListener
import com.here.android.mpa.common.PositioningManager

/**
 * A fragment holding a map. [init] starts the engine and then creates the map and its gesture
 * handling; the view draws nothing but passes its touches to the gestures.
 */
class AndroidXMapFragment : Fragment() {

    var map: Map? = null
        private set
    var mapGesture: MapGesture? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context).apply {
            setOnTouchListener { _, event -> mapGesture?.onTouch(event) ?: false }
        }

    fun init(context: ApplicationContext, listener: OnEngineInitListener) {
        PositioningManager.getInstance().attach(context.context)
        MapEngine.getInstance().init(context) { error ->
            if (error == OnEngineInitListener.Error.NONE) {
                map = map ?: Map()
                mapGesture = mapGesture ?: MapGesture(context.context)
            }
            listener.onEngineInitializationCompleted(error)
        }
    }
}
