package apk.drivers.utils

import android.content.Context
import com.here.android.mpa.common.ApplicationContext
import com.here.android.mpa.common.MapSettings
import java.io.File

/**
 * Settings the map engine needs before it starts: its map data lives in the app's own files
 * (here-maps), wherever the engine is started from.
 */
fun configureMapEngine(context: ApplicationContext, appContext: Context) {
    val files = appContext.getExternalFilesDir(null) ?: appContext.filesDir
    MapSettings.setDiskCacheRootPath(File(files, "here-maps").path)
}
