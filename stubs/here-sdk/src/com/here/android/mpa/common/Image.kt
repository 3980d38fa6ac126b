// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.common

/**
 * A marker image, kept as the drawable resource it was set from.
 */
class Image {

    var resourceId: Int = 0
        private set

    fun setImageResource(resourceId: Int) {
        this.resourceId = resourceId
    }
}
