// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.common

fun interface OnEngineInitListener {

    enum class Error(val details: String) {
        NONE("none"),
        UNKNOWN("the map engine could not start");

        val stackTrace: Array<StackTraceElement> = emptyArray()
    }

    fun onEngineInitializationCompleted(error: Error)
}
