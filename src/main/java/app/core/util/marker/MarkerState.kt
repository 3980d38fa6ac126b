package app.core.util.marker

import app.core.common.location.LocationData

/** Where the driver's own marker goes on a task map; no location, no marker. */
data class MarkerState(val location: LocationData?)
