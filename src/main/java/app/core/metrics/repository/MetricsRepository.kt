package app.core.metrics.repository

import apk.drivers.remote.services.OnTrackApi

/** Usage records the server keeps (e.g. navigation started for a waypoint). */
class MetricsRepository(val api: OnTrackApi)
