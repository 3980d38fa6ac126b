// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.mapping

/**
 * Which traffic a map shows: the lowest severity shown and the layers switched on.
 */
class MapTrafficLayer internal constructor() {

    enum class RenderLayer { FLOW, INCIDENT, ONROUTE }

    var displayFilter = TrafficEvent.Severity.NORMAL
        private set
    private val enabled = mutableSetOf<RenderLayer>()

    fun setDisplayFilter(severity: TrafficEvent.Severity) {
        displayFilter = severity
    }

    fun setEnabled(layer: RenderLayer, enabled: Boolean) {
        if (enabled) this.enabled.add(layer) else this.enabled.remove(layer)
    }

    fun isEnabled(layer: RenderLayer) = layer in enabled
}
