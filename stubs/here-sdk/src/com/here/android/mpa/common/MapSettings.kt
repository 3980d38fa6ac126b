// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.common

object MapSettings {
    var diskCacheRootPath: String? = null
        private set

    @JvmStatic
    fun setDiskCacheRootPath(path: String): Boolean {
        diskCacheRootPath = path
        return true
    }
}
