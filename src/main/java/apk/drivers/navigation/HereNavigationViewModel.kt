/*
 * Runs a truck navigation screen on the HERE SDK. It turns the task's current leg into a route
 * plan, sets truck options from the task's routing parameters, calculates the route, starts
 * guidance and publishes what the screen draws through LiveData. Listener emitters, a repeating
 * timer, chat streams and the screen all send NavigationEvent values into dispatch. dispatch hands
 * each one to handleAction and then to handleOtherAction, and every branch copies NavigationState
 * with only its own fields changed. Settings toggles are saved to NavigationPrefs and mirrored in
 * SettingsState. Rx subscriptions sit in five CompositeDisposable sets so route work and night
 * mode tracking can be cancelled on their own, and onCleared clears all of them.
 */
package apk.drivers.navigation

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import apk.drivers.BuildConfig
import apk.drivers.R
import app.core.bus.RxBus
import app.core.util.Event
import app.core.util.SimpleEvent
import app.core.util.ErrorUtils
import app.core.common.model.Language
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
import apk.drivers.domain.models.task.RouteLeg
import apk.drivers.domain.models.task.Task
import apk.drivers.domain.models.task.Waypoint
import apk.drivers.domain.models.taskdirections.LegDirections
import apk.drivers.domain.models.taskdirections.TaskDirections
import apk.drivers.domain.models.waypointcomplete.WaypointCompleteRequest
import app.core.task.usecase.CompleteWaypointUseCase
import apk.drivers.domain.usecase.GetDirectionsByIdUseCase
import app.core.task.usecase.GetTaskByIdUseCase
import apk.drivers.navigation.data.CameraRequest
import apk.drivers.navigation.data.CoreRouteState
import apk.drivers.navigation.data.Distance
import apk.drivers.navigation.data.Eta
import apk.drivers.navigation.data.NavigationData
import apk.drivers.navigation.data.RouteOverlay
import apk.drivers.navigation.data.TrafficRerouteResult
import apk.drivers.navigation.model.DistanceUnit
import apk.drivers.navigation.model.NavigationViewType
import apk.drivers.navigation.model.NightMode
import apk.drivers.navigation.preference.NavigationPrefs
import apk.drivers.navigation.usecase.IsDeviatingFromRouteUseCase
import apk.drivers.navigation.usecase.LightSensorEmitter
import apk.drivers.navigation.usecase.NightModeStatusUseCase
import app.core.domain.voice.VoiceGuidance
import app.core.domain.voice.VoiceSkin
import apk.drivers.navigation.voice.VoiceSkinsHandler
import app.core.data.repository.ChatRepository
import apk.drivers.repository.data.communication.Message
import apk.drivers.rx.ChatMessageThrottle
import apk.drivers.task.TaskResponse
import app.core.ui.settings.maps.download.service.ServiceAction
import app.core.presentation.task.overview.ProvideTaskOverviewUseCase
import apk.drivers.ui.task.util.Tools
import app.core.util.map.FlexiblePolyline
import apk.drivers.navigation.preference.asLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.GeoPosition
import com.here.android.mpa.common.Image
import com.here.android.mpa.common.PositioningManager
import com.here.android.mpa.guidance.NavigationManager
import com.here.android.mpa.mapping.MapMarker
import com.here.android.mpa.mapping.MapRoute
import com.here.android.mpa.mapping.MapTrafficLayer
import com.here.android.mpa.mapping.TrafficEvent
import com.here.android.mpa.routing.Maneuver
import com.here.android.mpa.routing.Route
import com.here.android.mpa.routing.RouteOptions
import com.here.android.mpa.routing.RoutePlan
import com.here.android.mpa.routing.RouteWaypoint
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.EnumSet
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime

/**
 * LiveData is written here with value, which must run on the main thread, so every subscription
 * switches with observeOn(AndroidSchedulers.mainThread()) before it touches state; only legInfo
 * uses postValue.
 */
class HereNavigationViewModel(
    val getTaskByIdUseCase: GetTaskByIdUseCase,
    private val completeWaypointUseCase: CompleteWaypointUseCase,
    private val getDirectionsByIdUseCase: GetDirectionsByIdUseCase,
    private val distanceRoundingUseCase: DistanceRoundingUseCase,
    private val navigationManager: NavigationManager,
    private val rxBus: RxBus,
    private val communicationRepository: ChatRepository,
    val provideTaskOverviewUseCase: ProvideTaskOverviewUseCase,
    private val dateProvider: DateProvider,
    private val navigationPrefs: NavigationPrefs,
    private val voiceGuidance: VoiceGuidance,
    private val navigationListeners: NavigationListenersProvider,
    private val geoCoordinateProvider: GeoCoordinateProvider,
    private val routeOptionsProvider: RouteOptionsProvider,
    private val routePlanProvider: RoutePlanProvider,
    private val routeWaypointProvider: RouteWaypointProvider,
    private val polylineEncoderDecoderProvider: PolylineEncoderDecoderProvider,
    private val positioningProvider: PositioningProvider,
    private val crashlytics: FirebaseCrashlytics,
    private val mapRouteProvider: MapRouteProvider,
    private val imageProvider: ImageProvider,
    private val mapMarkerProvider: MapMarkerProvider,
    isDeviatingFromRouteUseCase: IsDeviatingFromRouteUseCase,
    private val stickToRouteCalculator: StickToRouteCalculator,
    private val nightModeStatusUseCase: NightModeStatusUseCase
) : ViewModel() {

    /**
     * Summary of the leg being driven, for the panel. While the first waypoint is still open, only
     * the address, planned arrival and notes are filled; for a later leg the distance and duration
     * are filled too.
     */
    data class LegInfo(
        val destinationAddress: String,
        val estimatedArrivalDate: Date? = null,
        val totalDistance: String? = null,
        val totalDuration: String? = null,
        val notes: String? = null
    )

    /**
     * Rebuilt from each route the view model receives or calculates. It is null until then, or
     * when the last route had no destination.
     */
    private var routeOverlay: RouteOverlay? = null

    /**
     * Becomes true on the first traffic notification that holds a blocking event, and nothing here
     * sets it back. Until then, traffic reroute results are not applied.
     */
    private var rerouteEnabled: Boolean = false
    /**
     * Set to true by the first maneuver from the maneuver emitter and stays true after that.
     */
    var maneuverReceived: Boolean = false
    /**
     * Starts as Empty, so currentTask returns null and buildRouteOptions uses only its defaults
     * until the screen assigns taskResult.
     */
    private var taskResponse: TaskResponse = TaskResponse.Empty
    /**
     * Directions legs from the last ReceivedTaskDirections, replaced whole each time.
     */
    private var legDirections: List<LegDirections> = emptyList()
    /**
     * Long-lived streams from init (maneuvers, traffic, ticks, chat) and the directions load in
     * startTaskNavigation.
     */
    private val mainDisposables = CompositeDisposable()
    /**
     * Route calculation work. It is cleared before each calculateRoute and again once a route
     * arrives, so a new calculation drops the pipeline before it.
     */
    private val routeDisposables = CompositeDisposable()
    /**
     * Holds the waypoint arrival watch, waypoint completion and the screen's own task load through
     * compositeDisposable.
     */
    private val taskDisposables = CompositeDisposable()
    /**
     * Holds only the new-route subscription.
     */
    private val stateDisposables = CompositeDisposable()
    /**
     * Holds the light-sensor or clock stream of automatic night mode. It is cleared on every night
     * mode change so that only the latest mode drives the view type.
     */
    private val nightModeDisposables = CompositeDisposable()
    /**
     * Follows the stored night mode preference; changes reach onSettingAction through
     * nightModeObserver.
     */
    val nightMode: LiveData<NightMode> = navigationPrefs.asLiveData(navigationPrefs::nightMode)
    /**
     * Registered with observeForever in init, so the current mode is applied as soon as the
     * LiveData holds one. It has no lifecycle owner, so onCleared must remove it.
     */
    private val nightModeObserver: Observer<NightMode> = Observer {
        onSettingAction(NavigationSettingAction.NightModeChanged(it))
    }

    /**
     * Posted with postValue, so it can be set from any thread and reaches observers later on the
     * main thread.
     */
    val legInfo = MutableLiveData<LegInfo>()
    val pendingEvents = MutableLiveData<SimpleEvent>()
    /**
     * Starts from the NavigationState defaults. Every handler reads value!! and writes a copy,
     * which relies on this value never being set to null.
     */
    val navigationState = MutableLiveData(NavigationState())
    /**
     * Starts from the SettingsState defaults so the copies in init and onSettingAction never see
     * null.
     */
    val settingsState = MediatorLiveData<SettingsState>().apply {
        value = SettingsState()
    }

    // The task the navigation runs on, as the screen loads it.
    var taskResult: TaskResponse
        get() = taskResponse
        set(value) {
            // The task is only stored here and navigation is not restarted. Route options,
            // stick-to-route checks and currentTask read the new task on their next call.
            taskResponse = value
        }

    // The screen's task load is held with the task subscriptions, so it ends with this view model.
    val compositeDisposable: CompositeDisposable
        get() = taskDisposables

    // What the map and the guidance panels show: route, camera, maneuver, ETA, arrival and chat.
    val mapActions: LiveData<NavigationState>
        get() = navigationState

    // The overlay of the route last received or calculated, so a new map can draw it again.
    val currentRouteOverlay: RouteOverlay?
        get() = routeOverlay

    /**
     * The order matters. The skins source and the preference-backed settings are in place before
     * the night mode observer fires, and the copy below needs settingsState to already hold a
     * value.
     */
    init {
        // Each value from the voice guidance skins LiveData replaces the whole settings state, not
        // one field.
        settingsState.addSource(voiceGuidance.skinsLiveData) {
            settingsState.value = it
        }
        // New routes from the navigation listeners become ReceivedNewRoute events, which rebuild
        // and publish the route overlay.
        Observable.create(NavigationRouteEmitter(navigationListeners))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { newRoute -> dispatch(NavigationEvent.ReceivedNewRoute(newRoute)) }
            .addTo(stateDisposables)

        // Each maneuver is stored as the current one. That is also the condition for recomputing
        // the distance to it on the next navigation data.
        Observable.create(NavigationManeuverEmitter(navigationListeners))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { nextManeuver ->
                maneuverReceived = true
                dispatch(NavigationEvent.ReceivedNextManeuver(nextManeuver))
            }
            .addTo(mainDisposables)

        // Traffic reroute results go to handleOtherAction, which may switch rerouting on or apply
        // the new route.
        Observable.create(NavigationTrafficEmitter(navigationListeners))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { trafficReroute ->
                dispatch(NavigationEvent.ReceivedTrafficReroute(trafficReroute))
            }
            .addTo(mainDisposables)

        // Notes-seen events from the bus reach NotesSeenHandler on the main thread.
        rxBus.toNotesSeenObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NotesSeenHandler(this))
            .addTo(mainDisposables)

        // timer emits once after two seconds and completes, and repeat subscribes again, so ticks
        // come about every two seconds while the subscription lives. An error goes to
        // TickErrorHandler and ends the chain, because repeat does not resubscribe after an error.
        Observable.timer(2, TimeUnit.SECONDS)
            .repeat()
            .map(DistanceTicker(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(TickHandler(this), TickErrorHandler(this))
            .addTo(mainDisposables)

        // Seeds the settings from stored preferences and applies the stored voice guidance choice,
        // so the screen opens with the last used toggles.
        navigationPrefs.apply {
            settingsState.value = settingsState.value!!.copy(
                truckRestrictions = Event(MapAction.ShowTruckRestrictions(truckRestrictionsPref)),
                showTraffic = Event(MapAction.ShowTraffic(showTrafficPref)),
                voiceGuidance = MapAction.ToggleVoiceGuidance(voiceGuidancePref)
            )
            setVoiceGuidance(voiceGuidancePref)
        }

        // Positioning starts here and stops in onCleared. The lastKnownPosition read for camera
        // requests comes from this manager.
        positioningProvider.manager.start(PositioningManager.LocationMethod.GPS_NETWORK)
        nightMode.observeForever(nightModeObserver)
        // Get messages
        rxBus.toMessageObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(MessageMapper(this))
            .compose(ChatMessageThrottle(ThrottleCondition, 10, TimeUnit.SECONDS, Schedulers.io()))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose(ChatDisposeHandler(this))
            .subscribe(ChatMessageHandler(this), ChatErrorHandler(this))
            .addTo(mainDisposables)
        // Unread status of the stored messages is mapped to a badge flag by UnreadStatusMapper.
        // ChatMessageThrottle in the bus chat stream above is given Schedulers.io(), so that
        // stream switches back to the main thread after the throttle before its handlers write
        // state.
        communicationRepository.getMessages()
            .map(UnreadStatusMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ChatStatusHandler(this), ChatStatusErrorHandler(this))
            .addTo(mainDisposables)
    }

    /**
     * Stops everything the view model started: the night mode observer, all five subscription
     * sets, voice output and its subscriptions, guidance and positioning. clear leaves each
     * CompositeDisposable usable, unlike dispose.
     */
    override fun onCleared() {
        nightMode.removeObserver(nightModeObserver)
        mainDisposables.clear()
        taskDisposables.clear()
        routeDisposables.clear()
        nightModeDisposables.clear()
        stateDisposables.clear()
        voiceGuidance.stop()
        voiceGuidance.disposables.clear()
        navigationManager.stop()
        positioningProvider.manager.stop()
    }

    /**
     * Returns null when the route has no destination, and callers treat that as nothing to draw.
     * Otherwise it pairs a MapRoute in the route style, with traffic shown on it, with a
     * destination pin marker.
     */
    fun buildRouteOverlay(route: Route): RouteOverlay? {
        val destination = route.destination ?: return null

        // Create a map route for displaying route with default route colors
        val mapRoute = MapRoute(route).apply {
            color = RouteStyle.ROUTE_COLOR
            traveledColor = 0
            outlineColor = -13871719
            isTrafficEnabled = true
        }

        val destinationImage = Image().apply {
            setImageResource(R.drawable.destination_pin)
        }
        val destinationMarker = MapMarker(destination, destinationImage)

        return RouteOverlay(mapRoute, destinationMarker)
    }

    /**
     * Waypoints are added in list order, so the first coordinate is the start and the last is the
     * destination. The options come from buildRouteOptions and so reflect the task held at call
     * time.
     */
    fun buildRoutePlan(coordinates: List<GeoCoordinate>): RoutePlan {
        val routePlan = RoutePlan()
        coordinates.forEach {
            Log.d(
                "HereNavigationViewModel", "Adding coordinate $it to route plan"
            )
            routePlan.addWaypoint(RouteWaypoint(it))
        }
        routePlan.routeOptions = buildRouteOptions()
        return routePlan
    }

    /**
     * Starts from one fastest truck route that avoids difficult turns, penalizes restriction
     * violations and allows tunnels, toll roads and ferries. It then overrides these from the
     * task's routing parameters when the task loaded successfully. Unknown keys are ignored.
     */
    fun buildRouteOptions(): RouteOptions {
        val routeOptions = RouteOptions()
        routeOptions.routeCount = 1
        routeOptions.transportMode = RouteOptions.TransportMode.TRUCK
        routeOptions.routeType = RouteOptions.Type.FASTEST
        routeOptions.isTruckDifficultTurnsAllowed = false
        routeOptions.truckRestrictionsMode = RouteOptions.TruckRestrictionsMode.PENALIZE_VIOLATIONS
        routeOptions.truckType = RouteOptions.TruckType.TRUCK
        routeOptions.isTunnelsAllowed = true
        routeOptions.isTollRoadsAllowed = true
        routeOptions.isFerriesAllowed = true
        (taskResponse as? TaskResponse.Success)?.let { response ->
            response.task.route.routingParams.let { params ->
                params.booleanParameters?.forEach { parameter ->
                    when (parameter.key) {
                        "AvoidSteepTurns" -> {
                            // AvoidSteepTurns true forbids difficult turns, and false allows them.
                            routeOptions.isTruckDifficultTurnsAllowed = !parameter.value
                        }
                    }
                }
                params.singleSelectParameters?.forEach { parameter ->
                    when (parameter.key) {
                        "TunnelCategoryRestriction" -> {
                            // A name that is not a TunnelCategory constant keeps the default.
                            RouteOptions.TunnelCategory.values().firstOrNull { it.name == parameter.value }
                                ?.let { routeOptions.truckTunnelCategory = it }
                        }
                    }
                }
                // Decimal values are converted to the float or int the SDK setter takes. toInt
                // drops the fraction, so a TrailerCount of 1.9 becomes 1.
                params.decimalParameters?.forEach { parameter ->
                    when (parameter.key) {
                        "VehicleWidth" -> routeOptions.truckWidth = parameter.value.toFloat()
                        "TrailerCount" -> routeOptions.truckTrailersCount = parameter.value.toInt()
                        "WeightPerAxle" -> routeOptions.truckWeightPerAxle = parameter.value.toFloat()
                        "VehicleHeight" -> routeOptions.truckHeight = parameter.value.toFloat()
                        "VehicleLength" -> routeOptions.truckLength = parameter.value.toFloat()
                        "VehicleWeight" -> routeOptions.truckLimitedWeight = parameter.value.toFloat()
                    }
                }
                // Integer parameters set the same fields. They run after the decimal ones, so when
                // a key appears in both lists the integer value is the one kept.
                params.integerParameters?.forEach { parameter ->
                    when (parameter.key) {
                        "VehicleWidth" -> routeOptions.truckWidth = parameter.value.toFloat()
                        "TrailerCount" -> routeOptions.truckTrailersCount = parameter.value
                        "WeightPerAxle" -> routeOptions.truckWeightPerAxle = parameter.value.toFloat()
                        "VehicleHeight" -> routeOptions.truckHeight = parameter.value.toFloat()
                        "VehicleLength" -> routeOptions.truckLength = parameter.value.toFloat()
                        "VehicleWeight" -> routeOptions.truckLimitedWeight = parameter.value.toFloat()
                    }
                }
                // An empty selection is skipped before its key is checked.
                params.multiSelectParameters?.forEach { parameter ->
                    if (parameter.values.isEmpty()) return@forEach
                    when (parameter.key) {
                        "RouteFeature" -> {
                            // Each listed feature switches one allowance off: TOLLROAD switches
                            // off toll roads, TUNNEL switches off tunnels, and any other value
                            // switches off ferries. For example, [TOLLROAD, FERRY] leaves only
                            // tunnels allowed.
                            for (value in parameter.values) {
                                when (value) {
                                    "TOLLROAD" -> {
                                        routeOptions.isTollRoadsAllowed = false
                                    }
                                    "TUNNEL" -> {
                                        routeOptions.isTunnelsAllowed = false
                                    }
                                    else -> {
                                        routeOptions.isFerriesAllowed = false
                                    }
                                }
                            }
                        }

                        "HazardousMaterials" -> {
                            // RADIO_ACTIVE is renamed to RADIOACTIVE before the lookup; other
                            // values pass through unchanged.
                            val transformedValues = parameter.values.map { value ->
                                when (value) {
                                    "RADIO_ACTIVE" -> "RADIOACTIVE"
                                    else -> value
                                }
                            }
                            // A name with no matching HazardousGoodType string is dropped instead
                            // of reaching valueOf, which would throw IllegalArgumentException. So
                            // [RADIO_ACTIVE, XYZ] keeps only the radioactive type, if that
                            // constant exists.
                            val hazardousGoods = transformedValues.mapNotNull {
                                RouteOptions.HazardousGoodType.values().map { it.toString() }.let { values ->
                                    if (values.contains(it)) RouteOptions.HazardousGoodType.valueOf(it) else null
                                }
                            }
                            // EnumSet.copyOf rejects an empty list
                            if (hazardousGoods.isNotEmpty()) {
                                routeOptions.truckShippedHazardousGoods = EnumSet.copyOf(hazardousGoods)
                            }
                        }
                    }
                }
            }
        }

        return routeOptions
    }

    /**
     * Returns null for an Error response and for any response that is neither Success nor Error,
     * each with a log line. Callers such as isStickToRoute and completeWaypoint then fall back to
     * false or do nothing.
     */
    fun currentTask(): Task? {
        return when (val response = taskResponse) {
            is TaskResponse.Success -> {
                response.task
            }
            is TaskResponse.Error -> {
                Log.e("HereNavigationViewModel", "Task responded in error: ${response.error}")
                null
            }
            else -> {
                Log.e("HereNavigationViewModel", "Task not found")
                null
            }
        }
    }

    /**
     * Expects a non-empty waypoint list, because first throws otherwise. If the first waypoint is
     * still open, the driver is still heading to the start: the view model waits for the first
     * arrival signal and shows that waypoint. Once it is completed, the current leg is shown and
     * driven either along the fetched task directions (stick to route) or as a new route from the
     * leg's start to its end.
     */
    fun startTaskNavigation(task: Task) {
        val firstWaypoint = task.waypoints.first()
        if (!firstWaypoint.isCompleted) {
            Log.d(
                "HereNavigationViewModel",
                "Navigating from current position to waypoint id ${firstWaypoint.id}"
            )
            // Create leg direct to first incomplete waypoint
            Observable.create(WaypointArrivalEmitter(navigationListeners))
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(WaypointArrivalHandler(this, firstWaypoint), WaypointErrorHandler(this))
                .addTo(taskDisposables)
            // postValue lets this run off the main thread. Distance and duration stay null for
            // this first stretch.
            legInfo.postValue(
                LegInfo(
                    firstWaypoint.address.formatAddress(),
                    firstWaypoint.arrivalPlannedAt,
                    notes = firstWaypoint.notes
                )
            )
        } else {
            val currentLeg = task.currentLeg
            // The distance is shown as the leg distance divided by 1000 followed by km, or as 0km
            // when the leg has no distance.
            legInfo.postValue(
                LegInfo(
                    currentLeg.end.address.formatAddress(),
                    currentLeg.end.arrivalPlannedAt,
                    "${currentLeg.distance?.div(1000) ?: 0}km", // in km
                    Tools.durationToString(currentLeg.duration),
                    currentLeg.end.notes
                )
            )
            // Directions are fetched by task id and kept only when DirectionsFilter passes.
            // DirectionsHandler receives the leg id, and these subscriptions live in
            // mainDisposables rather than routeDisposables.
            if (isStickToRoute()) {
                val taskId = task.id
                val legId = currentLeg.id
                Log.d(
                    "HereNavigationViewModel",
                    "Navigating leg id: $legId strictly by route from dispatcher"
                )
                getDirectionsByIdUseCase(taskId)
                    .filter(DirectionsFilter(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(DirectionsHandler(this, legId), DirectionsErrorHandler(this))
                    .addTo(mainDisposables)
            } else {
                Log.d(
                    "HereNavigationViewModel",
                    "Navigating from start to end of leg id: ${currentLeg.id}"
                )
                // Without stick to route, the leg goes through ReceivedRouteLeg, which calculates
                // a new route between its two ends.
                dispatch(NavigationEvent.ReceivedRouteLeg(currentLeg))
            }
        }
    }

    /**
     * Traffic avoidance is set to dynamic here and to manual on the stick-to-route path. Clearing
     * routeDisposables first cancels any calculation or stick-to-route pipeline still running, so
     * a late result cannot replace this one. Failures are retried as RetryLimit decides before
     * they reach the error handler.
     */
    fun calculateRoute(plan: RoutePlan) {
        navigationManager.trafficAvoidanceMode = NavigationManager.TrafficAvoidanceMode.DYNAMIC
        routeDisposables.clear()
        Observable.create(RouteCalculationEmitter(navigationListeners, plan))
            .retryWhen(RetryLimit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                CoreRouteStateHandler(this),
                CoreRouteStateErrorHandler(this)
            ).addTo(routeDisposables)
    }

    /**
     * True only when a task is loaded, its first waypoint is done and its routing parameters ask
     * to stick to the route; false when there is no task.
     */
    fun isStickToRoute(): Boolean {
        return currentTask()?.let { task ->
            task.waypoints.first().isCompleted &&
                task.route.routingParams.stickToRoute
        } ?: false
    }

    /**
     * Takes every event that handleAction passes on. The events handled there would fall into the
     * empty else branch here. Returns Unit typed as Any.
     */
    private fun handleOtherAction(action: NavigationEvent): Any {
        when (action) {
            is NavigationEvent.ReceivedNewRoute -> {
                // A route without a destination leaves routeOverlay null and publishes nothing.
                routeOverlay = buildRouteOverlay(action.route)
                routeOverlay?.let {
                    navigationState.value = navigationState.value!!.copy(route = Event(it))
                }
            }
            is NavigationEvent.ReceivedCoreRouteState -> {
                // A finished route starts guidance, or a simulation in builds with SIMULATE_NAV,
                // and clears the calculation spinner. An in-progress state only updates the
                // spinner.
                when (action.coreRouteState) {
                    is CoreRouteState.Route -> {
                        action.coreRouteState.route.let { route ->
                            routeOverlay = buildRouteOverlay(route)
                            if (BuildConfig.SIMULATE_NAV) {
                                navigationManager.simulate(route, 300)
                            } else {
                                navigationManager.startNavigation(route)
                            }
                            navigationState.value = navigationState.value!!.copy(
                                coreRoute = Event(route),
                                routeCalculation = null
                            )
                            // The calculation is done, so its subscription is dropped.
                            // routeOverlay was rebuilt above, but only coreRoute is published
                            // here.
                            routeDisposables.clear()
                        }
                    }

                    is CoreRouteState.Calculation -> {
                        navigationState.value = navigationState.value!!.copy(
                            routeCalculation = action.coreRouteState
                        )
                    }
                }
            }
            is NavigationEvent.ReceivedCoreRouteStateError -> {
                // For a RoutingException, the Crashlytics log gets the error code, the task and
                // leg ids and whether a route is already shown, before the exception itself is
                // recorded.
                Log.e("AAAA", "Error: ${action.throwable}")
                if (action.throwable is RoutingException) {
                    val task = currentTask()
                    crashlytics.log(
                        "Routing error ${action.throwable.code} for task ${task?.id}. Current leg ${task?.currentLegId}. ${
                            if (routeOverlay == null) "No route has been found" else "Route is being displayed"
                        }"
                    )
                }
                crashlytics.recordException(action.throwable)
                // A fresh SimpleEvent is set on each failure, and the spinner state is cleared.
                navigationState.value = navigationState.value!!.copy(
                    routeCalculation = null,
                    routeCalculationError = SimpleEvent()
                )
            }
            is NavigationEvent.ReceivedTrafficReroute -> {
                // A blocking event anywhere in the notification turns rerouting on. After that,
                // the route result is applied only for a stick-to-route task, and it replaces both
                // the drawn overlay and the route NavigationManager guides along.
                action.trafficReroute.also { reroute ->
                    reroute.notification?.let { notification ->
                        notification.infoList.firstOrNull {
                            it.severity == TrafficEvent.Severity.BLOCKING
                        }?.let {
                            Log.d(
                                "HereNavigationViewModel",
                                "Got blocking traffic notification. Rerouting is enabled"
                            )
                            rerouteEnabled = true
                        }
                    }
                    reroute.routeResult?.let { result ->
                        if (isStickToRoute() && rerouteEnabled) {
                            result.route.also {
                                routeOverlay = buildRouteOverlay(it)
                                navigationManager.setRoute(result.route)
                                routeOverlay?.let { overlay ->
                                    navigationState.value = navigationState.value!!.copy(
                                        route = Event(overlay)
                                    )
                                }
                            }
                        }
                    }
                }
            }
            is NavigationEvent.ReceivedGeoPosition -> {
                // Plans a route from the current position straight to the destination waypoint.
                calculateRoute(
                    buildRoutePlan(
                        listOf(
                            action.position.coordinate,
                            GeoCoordinate(
                                action.destination.coordinate.latitude,
                                action.destination.coordinate.longitude
                            )
                        )
                    )
                )
            }
            is NavigationEvent.ReceivedTaskDirections -> {
                // Picks the directions for the requested leg, decodes its flexible polyline into
                // coordinates and, if any points result, builds a route through them. No matching
                // leg, or an empty shape, does nothing.
                legDirections = action.taskDirections.legs
                legDirections.firstOrNull {
                    it.legId == action.legId
                }?.let { directions ->
                    FlexiblePolyline.decode(directions.shape.data).map {
                        GeoCoordinate(it.first, it.second)
                    }.takeUnless {
                        it.isEmpty()
                    }?.let { points ->
                        navigationManager.trafficAvoidanceMode =
                            NavigationManager.TrafficAvoidanceMode.MANUAL
                        val options = buildRouteOptions()
                        // The calculation waits for the first arrival signal from the
                        // stick-to-route calculator's own listeners, which TakeUntilCondition can
                        // cut short; firstOrError fails if no signal comes. The signal then flows
                        // through StickToRouteMapper with the decoded points and truck options.
                        // The pipeline is held in routeDisposables, so the next calculateRoute
                        // cancels it.
                        Observable.create(WaypointArrivalEmitter(stickToRouteCalculator.navigationListeners))
                            .takeUntil(TakeUntilCondition)
                            .firstOrError()
                            .flatMap(StickToRouteMapper(stickToRouteCalculator, points, options))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(StickToRouteSubscribeHandler(this))
                            .subscribe(
                                StickToRouteHandler(this),
                                StickToRouteErrorHandler(this)
                            ).addTo(routeDisposables)
                    }
                }
            }
            is NavigationEvent.ReceivedRouteDeviationStatus -> {
                // Only RouteDeviationCleared sets showRouteDeviationMessage here, and it sets it
                // to false. So after a clear, the next status event restarts navigation for the
                // current task once. The field then goes back to null, so later status events do
                // nothing until the next clear.
                with(navigationState.value!!) {
                    showRouteDeviationMessage?.let {
                        currentTask()?.let { task ->
                            startTaskNavigation(task)
                        }
                    }
                }
                navigationState.value = navigationState.value!!.copy(
                    showRouteDeviationMessage = null
                )
            }
            is NavigationEvent.RouteDeviationCleared -> {
                navigationState.value = navigationState.value!!.copy(
                    showRouteDeviationMessage = false
                )
            }
            is NavigationEvent.ReceivedChatBadgeStatus -> {
                // Only the badge flag changes.
                navigationState.value = navigationState.value!!.copy(
                    isChatBadgeVisible = action.isChatBadgeVisible
                )
            }
            is NavigationEvent.ReceivedChatUpdate -> {
                // A chat update sets both the message and the badge flag, and a null message
                // clears the shown message.
                navigationState.value = navigationState.value!!.copy(
                    receivedChatMessage = action.message,
                    isChatBadgeVisible = action.isChatBadgeVisible
                )
            }
            is NavigationEvent.ClearRouteCalculation -> {
                navigationState.value = navigationState.value!!.copy(receivedChatMessage = null)
            }
            // The navigation events are handled in handleAction.
            else -> Unit
        }
        return Unit
    }

    /**
     * Receives every event through dispatch. Guidance and route-leg events are handled here, and
     * the rest go to handleOtherAction. It writes LiveData values directly, so it must run on the
     * main thread.
     */
    fun handleAction(action: NavigationEvent): Any {
        when (action) {
            is NavigationEvent.ReceivedNextManeuver -> {
                navigationState.value = navigationState.value!!.copy(
                    currentManeuver = action.nextManeuver
                )
            }
            is NavigationEvent.ReceivedNavigationMode -> {
                // The map update mode is ROADVIEW while navigation is active and NONE otherwise.
                // The camera request carries the new mode and the last known position.
                navigationManager.mapUpdateMode = if (action.isActive) {
                    NavigationManager.MapUpdateMode.ROADVIEW
                } else {
                    NavigationManager.MapUpdateMode.NONE
                }
                navigationState.value = navigationState.value!!.copy(
                    isNavigationActive = action.isActive,
                    changeNavigationMode = Event(
                        CameraRequest(
                            action.isActive,
                            positioningProvider.manager.lastKnownPosition.coordinate
                        )
                    )
                )
            }
            is NavigationEvent.ReceivedNavigationData -> {
                // The maneuver distance is recomputed only when a maneuver is known and the reading
                // is in 0 until Int.MAX_VALUE. Otherwise the previous distance stays.
                val maneuverDistance =
                    if (navigationState.value!!.currentManeuver != null && action
                            .navigationData.nextManeuverDistance.toInt() < Int.MAX_VALUE && action
                            .navigationData.nextManeuverDistance.toInt() >= 0
                    ) {
                        distanceRoundingUseCase.invoke(action.navigationData.nextManeuverDistance.toInt())
                    } else {
                        navigationState.value!!.currentDistanceToManeuver
                    }
                // An arrival time of -1 means no arrival is known, and the previous ETA stays.
                // Otherwise the remaining time is arrival minus current time in milliseconds,
                // clamped at 0, then divided down to seconds: an arrival 600000 ms after the
                // current time gives 600 s.
                val eta = if (action.navigationData.arrivalTime.time != -1L) {
                    with(action.navigationData) {
                        var journeyTimeSeconds =
                            if (arrivalTime.time - currentTime > 0) arrivalTime.time - currentTime else 0
                        journeyTimeSeconds /= 1000
                        Eta(
                            journeyTimeSeconds,
                            distanceRoundingUseCase.invoke(navigationManager.destinationDistance.toInt()),
                            arrivalTime
                        )
                    }
                } else {
                    navigationState.value!!.currentEta
                }

                // Check whether it is last maneuver to destination
                eta?.distance?.value?.replace(",", ".")?.toDouble()?.let {
                    it * (
                        if (eta.distance!!.unit == DistanceUnit.KILOMETERS.unit) {
                            1000
                        } else {
                            1
                        }
                        )
                }?.let {
                    // The rounded distance string is read back as meters: a decimal comma becomes
                    // a dot, and kilometers are multiplied by 1000. So 0,08 km gives 80 and
                    // finishes the route, while 1,2 km gives 1200 and does not. At 100 m or less
                    // the route is marked finished once, and map updates stop.
                    if (it <= 100) {
                        if (!navigationState.value!!.isRouteFinished) {
                            navigationManager.mapUpdateMode = NavigationManager.MapUpdateMode.NONE
                            navigationState.value = navigationState.value!!.copy(
                                isRouteFinished = true
                            )
                        }
                    }
                }
                // This copy starts from the value updated above, so an isRouteFinished set by the
                // finish check is kept.
                navigationState.value = navigationState.value!!.copy(
                    currentDistanceToManeuver = maneuverDistance,
                    currentEta = eta
                )
            }
            is NavigationEvent.OpenSettings -> {
                // Emits closeNavigation. completeWaypoint dispatches this event to leave
                // navigation after a successful completion.
                navigationState.value = navigationState.value!!.copy(closeNavigation = SimpleEvent())
            }
            is NavigationEvent.ReceivedRouteLeg -> {
                // Plans a route between the leg's start and end coordinates, not from the current
                // position.
                calculateRoute(
                    buildRoutePlan(
                        listOf(
                            GeoCoordinate(
                                action.routeLeg.start.coordinate.latitude,
                                action.routeLeg.start.coordinate.longitude
                            ),
                            GeoCoordinate(
                                action.routeLeg.end.coordinate.latitude,
                                action.routeLeg.end.coordinate.longitude
                            )
                        )
                    )
                )
            }
            else -> handleOtherAction(action)
        }
        return Unit
    }

    /**
     * Single entry point for events from the emitters, the handlers and the screen. It runs
     * synchronously, so callers must be on the main thread.
     */
    fun dispatch(action: NavigationEvent) {
        handleAction(action)
    }

    /**
     * Each toggle action carries the current setting, so the handler saves and publishes its
     * inverse: TrafficToggle(true) saves false and emits ShowTraffic(false). Language selection
     * only forwards the skin id to voice guidance.
     */
    fun onSettingAction(navigationSettingAction: NavigationSettingAction) {
        when (navigationSettingAction) {
            is NavigationSettingAction.TruckRestrictionsToggle -> {
                val value = !navigationSettingAction.value
                navigationPrefs.truckRestrictionsPref = value
                settingsState.value = settingsState.value!!.copy(
                    truckRestrictions = Event(MapAction.ShowTruckRestrictions(value))
                )
            }
            is NavigationSettingAction.TrafficToggle -> {
                val value = !navigationSettingAction.value
                navigationPrefs.showTrafficPref = value
                settingsState.value = settingsState.value!!.copy(
                    showTraffic = Event(MapAction.ShowTraffic(value))
                )
            }
            is NavigationSettingAction.VoiceGuidanceToggle -> {
                val value = !navigationSettingAction.value
                navigationPrefs.voiceGuidancePref = value
                setVoiceGuidance(value)
                settingsState.value = settingsState.value!!.copy(
                    voiceGuidance = MapAction.ToggleVoiceGuidance(value)
                )
            }
            is NavigationSettingAction.LanguagePickerOpen -> {
                settingsState.value = settingsState.value!!.copy(showLanguagePicker = SimpleEvent())
            }
            is NavigationSettingAction.LanguageSelected -> {
                voiceGuidance.selectVoiceSkin(navigationSettingAction.voiceSkin.skinId)
            }
            is NavigationSettingAction.NightModeChanged -> {
                nightModeDisposables.clear()
                // Automatic follows the light sensor when the device has one, sampled every two
                // seconds. Without one, it checks the hour at once and then every minute. On and
                // Off set a fixed view type.
                when (navigationSettingAction.mode) {
                    NightMode.Automatic -> {
                        val lightSensorUseCase = nightModeStatusUseCase.lightSensorUseCase
                        val sensorManager = lightSensorUseCase.context
                            .getSystemService(Context.SENSOR_SERVICE) as SensorManager
                        // Use the light sensor when the device has one, otherwise the hour of the day
                        val isDayObservable = if (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null) {
                            // sample passes on only the latest light reading of each two-second
                            // window.
                            Observable.create(LightSensorEmitter(lightSensorUseCase))
                                .sample(2, TimeUnit.SECONDS)
                        } else {
                            val dayHourUseCase = nightModeStatusUseCase.dayHourUseCase
                            // startWith(0L) makes the first hour check happen at subscription
                            // instead of after a minute.
                            Observable.interval(1, TimeUnit.MINUTES)
                                .startWith(0L)
                                .map { dayHourUseCase.isDayHour() }
                        }
                        isDayObservable
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                // True from either source means day.
                                settingsState.value = settingsState.value!!.copy(
                                    navigationViewType = if (it) {
                                        NavigationViewType.Day
                                    } else {
                                        NavigationViewType.Night
                                    }
                                )
                            }
                            .addTo(nightModeDisposables)
                    }
                    NightMode.On -> {
                        settingsState.value = settingsState.value!!.copy(
                            navigationViewType = NavigationViewType.Night
                        )
                    }
                    NightMode.Off -> {
                        settingsState.value = settingsState.value!!.copy(
                            navigationViewType = NavigationViewType.Day
                        )
                    }
                }
            }
        }
    }

    /**
     * Turning voice on loads the available voice skins once, turns any failure into an empty list
     * and hands the result to VoiceSkinsHandler. The subscription lives in
     * voiceGuidance.disposables, which onCleared clears. Turning voice off stops the voice output.
     */
    fun setVoiceGuidance(isActive: Boolean) {
        if (isActive) {
            voiceGuidance.provideGetVoiceSkinsUseCase()
                .firstOrError()
                .onErrorReturnItem(emptyList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    VoiceSkinsHandler(voiceGuidance),
                    {}
                )
                .addTo(voiceGuidance.disposables)
        } else {
            voiceGuidance.stop()
        }
    }

    /**
     * Switches only when navigation is active, so repeated calls send no new camera requests.
     */
    fun deactivateNavigation() {
        with(navigationState.value!!) {
            if (isNavigationActive) {
                dispatch(NavigationEvent.ReceivedNavigationMode(false))
            }
        }
    }

    // Records the arrival at the waypoint on the server, then leaves the navigation. A failure
    // shows the offline or the unexpected error instead.
    fun completeWaypoint(waypoint: Waypoint) {
        // With no loaded task, nothing is sent and no error is shown.
        val task = currentTask() ?: return
        // The completion time is the device's current time.
        completeWaypointUseCase(task.id, waypoint.id, WaypointCompleteRequest(DateTime()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dispatch(NavigationEvent.OpenSettings) }, { error ->
                navigationState.value = if (ErrorUtils.isOfflineError(error)) {
                    navigationState.value!!.copy(showOfflineNetworkRequestError = SimpleEvent())
                } else {
                    navigationState.value!!.copy(showUnexpectedError = SimpleEvent())
                }
            })
            .addTo(taskDisposables)
    }

    /**
     * One immutable snapshot of the screen that handlers replace with copy. Event and SimpleEvent
     * fields carry one-off signals, each occurrence set as a new instance, while plain fields hold
     * lasting state. Navigation starts as active and the route as unfinished.
     */
    data class NavigationState(
        val route: Event<RouteOverlay>? = null,
        val currentManeuver: Maneuver? = null,
        val currentDistanceToManeuver: Distance? = null,
        val currentEta: Eta? = null,
        val isNavigationActive: Boolean = true,
        val changeNavigationMode: Event<CameraRequest>? = null,
        val isRouteFinished: Boolean = false,
        val closeNavigation: SimpleEvent? = null,
        val coreRoute: Event<Route>? = null,
        val routeCalculation: CoreRouteState.Calculation? = null,
        val routeCalculationError: SimpleEvent? = null,
        val showUnexpectedError: SimpleEvent? = null,
        val showRouteDeviationMessage: Boolean? = null,
        val showOfflineNetworkRequestError: SimpleEvent? = null,
        val receivedChatMessage: Message? = null,
        val isChatBadgeVisible: Boolean = false
    )

    /**
     * Snapshot of the settings screen, built from preferences in init and from settings actions.
     * The voice guidance LiveData replaces it whole.
     */
    data class SettingsState(
        val truckRestrictions: Event<MapAction.ShowTruckRestrictions>? = null,
        val showTraffic: Event<MapAction.ShowTraffic>? = null,
        val voiceGuidance: MapAction.ToggleVoiceGuidance? = null,
        val showLanguagePicker: SimpleEvent? = null,
        val currentLanguage: Language? = null,
        val isLanguageDownloading: Boolean = false,
        val availableVoiceSkins: List<VoiceSkin> = emptyList(),
        val executeVoiceServiceAction: Event<ServiceAction>? = null,
        val isRouteActive: Boolean = false,
        val navigationViewType: NavigationViewType? = null
    )

    /**
     * Inputs to dispatch. ReceivedNextManeuver, ReceivedNavigationMode, OpenSettings,
     * ReceivedNavigationData and ReceivedRouteLeg are handled in handleAction, and the rest in
     * handleOtherAction.
     */
    sealed class NavigationEvent {
        // navigation events
        data class ReceivedNextManeuver(val nextManeuver: Maneuver) : NavigationEvent()
        data class ReceivedNavigationMode(val isActive: Boolean) : NavigationEvent()
        object OpenSettings : NavigationEvent()
        data class ReceivedNavigationData(val navigationData: NavigationData) : NavigationEvent()
        data class ReceivedCoreRouteStateError(val throwable: Throwable) : NavigationEvent()
        data class ReceivedRouteDeviationStatus(
            val isDeviating: Boolean = false
        ) : NavigationEvent()
        data class ReceivedNewRoute(val route: Route) : NavigationEvent()
        data class ReceivedTrafficReroute(val trafficReroute: TrafficRerouteResult) : NavigationEvent()
        data class ReceivedGeoPosition(
            val position: GeoPosition,
            val destination: Waypoint
        ) : NavigationEvent()
        data class ReceivedRouteLeg(val routeLeg: RouteLeg) : NavigationEvent()
        data class ReceivedCoreRouteState(val coreRouteState: CoreRouteState) : NavigationEvent()
        data class ReceivedChatUpdate(
            val message: Message?,
            val isChatBadgeVisible: Boolean
        ) : NavigationEvent()
        data class ReceivedChatBadgeStatus(val isChatBadgeVisible: Boolean) : NavigationEvent()
        data class ReceivedTaskDirections(
            val taskDirections: TaskDirections,
            val legId: Long
        ) : NavigationEvent()
        object ClearRouteCalculation : NavigationEvent()
        object RouteDeviationCleared : NavigationEvent()
    }

    /**
     * Settings outputs the map view applies. ShowTraffic defaults to high severity on the flow
     * layer unless other values are given.
     */
    sealed class MapAction {
        // settings events
        data class ToggleVoiceGuidance(val isVoiceGuidanceEnabled: Boolean)
        data class ShowTruckRestrictions(val isTruckRestrictionsVisible: Boolean) : MapAction()
        data class ShowTraffic(
            val isShowTraffic: Boolean,
            val trafficSeverity: TrafficEvent.Severity = TrafficEvent.Severity.HIGH,
            val trafficRenderLayer: MapTrafficLayer.RenderLayer = MapTrafficLayer.RenderLayer.FLOW
        ) : MapAction()
    }
}
