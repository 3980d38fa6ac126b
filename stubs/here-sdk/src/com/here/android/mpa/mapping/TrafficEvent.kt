// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.mapping

class TrafficEvent private constructor() {

    enum class Severity { NORMAL, HIGH, VERY_HIGH, BLOCKING }
}
