package apk.drivers.navigation.data

import com.here.android.mpa.guidance.TrafficNotification
import com.here.android.mpa.routing.RouteResult

/**
 * Traffic met on the route, or the route that avoids it.
 */
data class TrafficRerouteResult(val notification: TrafficNotification?, val routeResult: RouteResult?)
