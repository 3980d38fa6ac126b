// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.common

import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * The map engine: starts once, answering NONE when its disk cache can be made and UNKNOWN when
 * not; draws nothing.
 */
class MapEngine private constructor() {

    var isInitialized = false
        private set

    fun init(context: ApplicationContext, listener: OnEngineInitListener) {
        val root = MapSettings.diskCacheRootPath?.let { File(it) } ?: context.context.cacheDir
        val error = if (root.isDirectory || root.mkdirs()) OnEngineInitListener.Error.NONE
        else OnEngineInitListener.Error.UNKNOWN
        isInitialized = error == OnEngineInitListener.Error.NONE
        Handler(Looper.getMainLooper()).post { listener.onEngineInitializationCompleted(error) }
    }

    companion object {
        private val instance = MapEngine()

        @JvmStatic
        fun getInstance(): MapEngine = instance
    }
}
