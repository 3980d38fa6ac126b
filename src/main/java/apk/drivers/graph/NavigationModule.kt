package apk.drivers.graph

import apk.drivers.common.provider.DateProvider
import apk.drivers.common.provider.GeoCoordinateProvider
import apk.drivers.common.provider.ImageProvider
import apk.drivers.common.provider.MapMarkerProvider
import apk.drivers.common.provider.MapRouteProvider
import apk.drivers.common.provider.PolylineEncoderDecoderProvider
import apk.drivers.common.provider.PositioningProvider
import apk.drivers.common.provider.RouteOptionsProvider
import apk.drivers.common.provider.RoutePlanProvider
import apk.drivers.common.provider.RouteWaypointProvider
import apk.drivers.domain.usecase.GetDirectionsByIdUseCase
import apk.drivers.navigation.DistanceRoundingUseCase
import apk.drivers.navigation.NavigationListenersProvider
import apk.drivers.navigation.StickToRouteCalculator
import apk.drivers.navigation.usecase.DayHourUseCase
import apk.drivers.navigation.usecase.IsDeviatingFromRouteUseCase
import apk.drivers.navigation.usecase.LightSensorUseCase
import apk.drivers.navigation.usecase.NightModeStatusUseCase
import com.here.android.mpa.common.PositioningManager
import com.here.android.mpa.guidance.NavigationManager

/**
 * The in-app truck navigation: HERE guidance and positioning, and what the navigation view model
 * is built with.
 */
object NavigationModule : GraphModule {

    /**
     * Registers the HERE guidance and positioning entries, the listener provider the navigation
     * streams attach to, and the route and night-mode helpers. It also registers the member-less
     * provider classes that the navigation view model's constructor takes. Since entries are lazy,
     * no HERE getInstance call runs until something first asks for that type.
     */
    override fun register(graph: AppGraph) = with(graph) {
        // The graph keeps whatever getInstance returns on the first request and hands out that
        // object afterwards.
        provide(NavigationManager::class.java) { NavigationManager.getInstance() }
        // The positioning manager is registered under the PositioningProvider type, so the graph
        // never holds PositioningManager itself.
        provide(PositioningProvider::class.java) { PositioningProvider(PositioningManager.getInstance()) }
        // The listener provider receives the NavigationManager and PositioningProvider registered
        // just above.
        provide(NavigationListenersProvider::class.java) { NavigationListenersProvider(get(), get()) }
        provide(StickToRouteCalculator::class.java) { StickToRouteCalculator(get()) }
        provide(DistanceRoundingUseCase::class.java) { DistanceRoundingUseCase() }
        provide(GetDirectionsByIdUseCase::class.java) { GetDirectionsByIdUseCase(get()) }
        provide(IsDeviatingFromRouteUseCase::class.java) { IsDeviatingFromRouteUseCase() }
        // LightSensorUseCase and DayHourUseCase are built inline and are not registered, so only
        // this use case holds them.
        provide(NightModeStatusUseCase::class.java) { NightModeStatusUseCase(LightSensorUseCase(context), DayHourUseCase()) }
        // Every provider from here on has no constructor arguments and is built once.
        provide(DateProvider::class.java) { DateProvider() }
        provide(GeoCoordinateProvider::class.java) { GeoCoordinateProvider() }
        provide(RouteOptionsProvider::class.java) { RouteOptionsProvider() }
        provide(RoutePlanProvider::class.java) { RoutePlanProvider() }
        provide(RouteWaypointProvider::class.java) { RouteWaypointProvider() }
        provide(PolylineEncoderDecoderProvider::class.java) { PolylineEncoderDecoderProvider() }
        provide(MapRouteProvider::class.java) { MapRouteProvider() }
        provide(ImageProvider::class.java) { ImageProvider() }
        provide(MapMarkerProvider::class.java) { MapMarkerProvider() }
    }
}
