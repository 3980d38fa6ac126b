package apk.drivers.navigation

import apk.drivers.common.provider.PositioningProvider
import com.here.android.mpa.guidance.NavigationManager
import com.here.android.mpa.routing.CoreRouter

/**
 * The HERE objects whose listeners feed the navigation streams: guidance, positioning and a new
 * router for each calculation.
 */
class NavigationListenersProvider(
    val navigationManager: NavigationManager,
    positioningProvider: PositioningProvider
) {
    val positioningManager = positioningProvider.manager

    fun router() = CoreRouter()
}
