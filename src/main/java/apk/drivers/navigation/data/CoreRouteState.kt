package apk.drivers.navigation.data

/**
 * A route calculation in progress (percent done) or its result.
 */
sealed class CoreRouteState {
    data class Calculation(val progress: Int) : CoreRouteState()
    data class Route(val route: com.here.android.mpa.routing.Route) : CoreRouteState()
}
