package apk.drivers.navigation

/**
 * How the navigated route is drawn.
 */
object RouteStyle {
    /** Opaque blue, ARGB. */
    const val ROUTE_COLOR = -0xd4853d
}
