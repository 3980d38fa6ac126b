// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.routing

/**
 * One calculated route.
 */
class RouteResult internal constructor(val route: Route)
