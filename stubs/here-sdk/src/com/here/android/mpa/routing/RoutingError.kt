// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.routing

enum class RoutingError {
    NONE,
    INVALID_PARAMETERS,
    NO_START_POINT,
    NO_END_POINT,
    GRAPH_DISCONNECTED
}
