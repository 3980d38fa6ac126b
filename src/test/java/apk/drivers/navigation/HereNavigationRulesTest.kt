/*
 * Tests HereNavigationViewModel's rules directly, using a view model that the app's dependency
 * graph creates. setUp starts the API stub from a seed file, points ApiSettings at it, logs in,
 * clears navigation preferences and loads task 5001 before creating the view model. The order
 * matters because the login and the task load both need the stub's URL already set. Tests either
 * set taskResult and call a rule method, or dispatch NavigationEvents and read navigationState and
 * settingsState. tearDown stops the shared NavigationManager and the stub.
 */
package apk.drivers.navigation

import android.os.Looper
import apk.drivers.domain.models.task.BooleanParameter
import apk.drivers.domain.models.task.DecimalParameter
import apk.drivers.domain.models.task.IntegerParameter
import apk.drivers.domain.models.task.MultiStringParameter
import apk.drivers.domain.models.task.RoutingParameters
import apk.drivers.domain.models.task.RoutingType
import apk.drivers.domain.models.task.SingleStringParameter
import apk.drivers.domain.models.task.Task
import apk.drivers.graph.graph
import apk.drivers.navigation.HereNavigationViewModel.NavigationEvent
import apk.drivers.navigation.data.CoreRouteState
import apk.drivers.navigation.data.NavigationData
import apk.drivers.navigation.preference.NavigationPrefs
import apk.drivers.remote.ApiSettings
import apk.drivers.task.TaskResponse
import app.core.data.repository.TrackRepository
import app.core.task.usecase.GetTaskByIdUseCase
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.guidance.NavigationManager
import com.here.android.mpa.routing.CoreRouter
import com.here.android.mpa.routing.RouteOptions
import com.here.android.mpa.routing.RouteOptions.HazardousGoodType
import com.here.android.mpa.routing.RoutePlan
import com.here.android.mpa.routing.RouteResult
import com.here.android.mpa.routing.RouteWaypoint
import com.here.android.mpa.routing.RoutingError
import io.reactivex.schedulers.Schedulers
import ontrack.stub.OnTrackApiStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths
import java.time.Duration
import java.util.Date
import java.util.EnumSet

/** The navigation view model's rules, on a view model built by the app's graph. */
@RunWith(RobolectricTestRunner::class)
class HereNavigationRulesTest {

    private lateinit var stub: OnTrackApiStub
    private lateinit var viewModel: HereNavigationViewModel
    private lateinit var task: Task

    @Before
    fun setUp() {
        // The stub serves the data in the seed JSON file until stub.stop().
        stub = OnTrackApiStub.start(0, Paths.get("stubs/ontrack-api/seed.json"))
        ApiSettings.baseUrl = stub.baseUrl()
        val graph = RuntimeEnvironment.getApplication().graph
        graph.get<TrackRepository>().login("7001", "jan.novak", "truck101").blockingGet()
        graph.get<NavigationPrefs>().clear()
        // blockingFirst takes only the first emission from the repository, read on the io
        // scheduler.
        task = graph.get<GetTaskByIdUseCase>().taskRepository.getTaskById(5001).subscribeOn(Schedulers.io()).blockingFirst()
        // The graph supplies the view model's dependencies, so the preferences cleared above are
        // the ones it reads and writes.
        viewModel = graph.create(HereNavigationViewModel::class.java)
    }

    @After
    fun tearDown() {
        NavigationManager.getInstance().stop()
        stub.stop()
    }

    @Test
    fun routeOptionsFollowTheTasksRoutingParameters() {
        // Each parameter maps to one route option. AvoidSteepTurns=true disallows difficult turns.
        // TOLLROAD and FERRY disallow those road types, while tunnels stay allowed. The name
        // GLITTER matches no hazardous good type and is dropped, and RADIO_ACTIVE maps to
        // RADIOACTIVE.
        viewModel.taskResult = TaskResponse.Success(task.withParameters(RoutingParameters(
            RoutingType.HERE,
            listOf(BooleanParameter("AvoidSteepTurns", true)),
            listOf(IntegerParameter("TrailerCount", 2), IntegerParameter("VehicleHeight", 4)),
            listOf(SingleStringParameter("TunnelCategoryRestriction", "D")),
            listOf(
                MultiStringParameter("RouteFeature", setOf("TOLLROAD", "FERRY")),
                MultiStringParameter("HazardousMaterials", setOf("RADIO_ACTIVE", "GAS", "GLITTER"))
            ),
            listOf(DecimalParameter("VehicleWidth", 2.55), DecimalParameter("VehicleWeight", 40.5))
        )))

        val options = viewModel.buildRouteOptions()

        assertEquals(RouteOptions.TransportMode.TRUCK, options.transportMode)
        assertFalse(options.isTruckDifficultTurnsAllowed)
        assertEquals(RouteOptions.TunnelCategory.D, options.truckTunnelCategory)
        assertEquals(2, options.truckTrailersCount)
        assertEquals(4f, options.truckHeight)
        assertEquals(2.55f, options.truckWidth)
        assertEquals(40.5f, options.truckLimitedWeight)
        // Order is toll roads, tunnels, ferries. Only tunnels are absent from the RouteFeature
        // set, so only tunnels stay allowed.
        assertEquals(listOf(false, true, false), listOf(options.isTollRoadsAllowed, options.isTunnelsAllowed, options.isFerriesAllowed))
        assertEquals(EnumSet.of(HazardousGoodType.RADIOACTIVE, HazardousGoodType.GAS), options.truckShippedHazardousGoods)

        // A category letter outside the known tunnel categories gives UNDEFINED instead of
        // failing.
        viewModel.taskResult = TaskResponse.Success(task.withParameters(RoutingParameters(RoutingType.HERE, null, null,
            listOf(SingleStringParameter("TunnelCategoryRestriction", "Z")), null, null)))
        assertEquals(RouteOptions.TunnelCategory.UNDEFINED, viewModel.buildRouteOptions().truckTunnelCategory)
    }

    @Test
    fun etaCountsDownAndTheLast100MetresFinishTheRoute() {
        // A real route about 1.1 km long, calculated by the route helper below.
        val route = route(GeoCoordinate(50.0, 14.5), GeoCoordinate(50.0, 14.516))
        // Navigation mode and a calculated route are dispatched first, so the later navigation
        // data has a route to measure against.
        viewModel.dispatch(NavigationEvent.ReceivedNavigationMode(true))
        viewModel.dispatch(NavigationEvent.ReceivedCoreRouteState(CoreRouteState.Route(route)))
        val now = System.currentTimeMillis()

        // An ETA 90 000 ms after now gives 90 journey seconds. The distance is the route length
        // formatted to one decimal place with its unit.
        viewModel.dispatch(NavigationEvent.ReceivedNavigationData(NavigationData(0, Date(now + 90_000), now)))
        val eta = viewModel.navigationState.value!!.currentEta!!
        assertEquals(90L, eta.journeyTimeSeconds)
        assertEquals("1.1 km", "${eta.distance!!.value} ${eta.distance!!.unit}")
        assertFalse(viewModel.navigationState.value!!.isRouteFinished)

        // A date before the epoch is treated as no valid ETA, and the previous ETA is kept
        // unchanged.
        viewModel.dispatch(NavigationEvent.ReceivedNavigationData(NavigationData(0, Date(-1), now)))
        assertEquals(eta, viewModel.navigationState.value!!.currentEta)

        // Moves the main looper four seconds forward so that pending delayed work runs before the
        // next reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // An ETA five seconds in the past gives 0 seconds left. The route is marked finished, and
        // the map stops following the position.
        viewModel.dispatch(NavigationEvent.ReceivedNavigationData(NavigationData(0, Date(now - 5_000), now)))
        val state = viewModel.navigationState.value!!
        assertEquals(0L, state.currentEta!!.journeyTimeSeconds)
        assertTrue(state.isRouteFinished)
        assertEquals(NavigationManager.MapUpdateMode.NONE, NavigationManager.getInstance().mapUpdateMode)
    }

    @Test
    fun aToggleStoresAndShowsTheNegationOfTheSwitch() {
        val prefs = RuntimeEnvironment.getApplication().graph.get<NavigationPrefs>()

        // Each toggle action carries the switch's current state, and the stored and shown value is
        // its negation. false stores true here, and true stores false on the next line.
        viewModel.onSettingAction(NavigationSettingAction.TrafficToggle(false))
        viewModel.onSettingAction(NavigationSettingAction.TruckRestrictionsToggle(true))

        assertTrue(prefs.showTrafficPref)
        assertTrue(viewModel.settingsState.value!!.showTraffic!!.peekContent().isShowTraffic)
        assertFalse(prefs.truckRestrictionsPref)
        assertFalse(viewModel.settingsState.value!!.truckRestrictions!!.peekContent().isTruckRestrictionsVisible)
    }

    @Test
    fun stickToRouteOnlyOnceTheFirstWaypointIsVisited() {
        viewModel.taskResult = TaskResponse.Success(task)
        // Task 5001's first waypoint is not yet visited in the seed data, so the task is not
        // stick-to-route.
        assertFalse(viewModel.isStickToRoute())

        val firstLeg = task.route.legs.first()
        // Setting visitedAt on the first leg's start is enough to make the task stick-to-route.
        // The other legs are kept as they were.
        val visited = firstLeg.copy(start = firstLeg.start.copy(visitedAt = Date()))
        viewModel.taskResult = TaskResponse.Success(task.copy(route = task.route.copy(legs = listOf(visited) + task.route.legs.drop(1))))
        assertTrue(viewModel.isStickToRoute())
    }

    private fun Task.withParameters(parameters: RoutingParameters) = copy(route = route.copy(routingParams = parameters))

    private fun route(vararg points: GeoCoordinate): com.here.android.mpa.routing.Route {
        var result: RouteResult? = null
        // Each coordinate becomes one waypoint, in the given order.
        val plan = RoutePlan().apply { points.forEach { addWaypoint(RouteWaypoint(it)) } }
        CoreRouter().calculateRoute(plan, object : CoreRouter.Listener {
            override fun onProgress(percentage: Int) = Unit
            override fun onCalculateRouteFinished(results: List<RouteResult>, error: RoutingError) {
                // The routing error is ignored. first() throws if no result came back.
                result = results.first()
            }
        })
        // Idling the main looper lets the router deliver its callback, so result is set before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        return result!!.route
    }
}
