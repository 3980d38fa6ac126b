/*
 * Runs truck turn-by-turn navigation on a HERE map for one waypoint of a task, and sends the
 * driver on to notes, chat, a signature screen or an arrival confirmation. onViewCreated checks
 * the required PERMISSIONS and either calls initMap at once or requests them, and
 * onRequestPermissionsResult calls initMap only when every one is granted. initMap starts the HERE
 * engine, styles the map, loads the task on an IO thread, and binds the map to the
 * NavigationManager and to observers of the view model's map actions and settings. Clicks and map
 * gestures become HereNavigationViewModel events or setting actions, and the companion's apply*
 * helpers write the resulting state back to the map and the setting switches.
 */
package apk.drivers.navigation

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.PointF
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import apk.drivers.R
import apk.drivers.domain.models.task.Task
import apk.drivers.domain.models.task.Waypoint
import apk.drivers.navigation.HereNavigationViewModel.MapAction
import apk.drivers.navigation.HereNavigationViewModel.NavigationEvent
import apk.drivers.navigation.view.VoiceGuidanceLanguage
import apk.drivers.task.TaskNotesFragmentMode
import apk.drivers.utils.configureMapEngine
import apk.drivers.utils.view.NavigationSettingItem
import apk.drivers.utils.view.setBottomMargin
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.here.android.mpa.common.ApplicationContext
import com.here.android.mpa.common.OnEngineInitListener
import com.here.android.mpa.common.PositioningManager
import com.here.android.mpa.guidance.NavigationManager
import com.here.android.mpa.mapping.AndroidXMapFragment
import com.here.android.mpa.mapping.Map
import com.here.android.mpa.mapping.MapGesture
import shared.drivers.data.task.format.ArrivalFormatter
import shared.drivers.navigation.ArrivalConfirmListener
import app.core.ui.BaseFragment
import shared.drivers.navigation.BottomSheetLayoutListener
import app.core.task.DialogCancelListener
import shared.drivers.navigation.MapActionObserver
import shared.drivers.navigation.PERMISSIONS
import shared.drivers.navigation.SettingsObserver
import shared.drivers.navigation.TaskLoadError
import shared.drivers.navigation.TaskLoadSuccess
import app.core.task.TaskToNotesDirections
import apk.drivers.task.TaskResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.EnumSet
import javax.inject.Inject

/**
 * Needs the PARAM_TASK and PARAM_WAYPOINT arguments, and every helper that uses requireView must
 * run while the fragment's view exists.
 */
class HereNavigationFragment : BaseFragment() {

    /**
     * Gets the map through setMap in initMap, only after the engine has initialized.
     */
    @Inject lateinit var navigationManager: NavigationManager
    /**
     * Stays null until engine initialization succeeds, and also stays null if it fails.
     */
    private var map: Map? = null
    /**
     * Assigned in initMap from the child fragment; onDestroyView uses it to detach the gesture
     * listener.
     */
    private var mapFragment: AndroidXMapFragment? = null
    private var dialog: Dialog? = null

    override val layoutId: Int
        get() = R.layout.fragment_here_navigation

    /**
     * Scoped to this fragment, so maneuverReceived, taskResult and compositeDisposable outlive
     * view recreation.
     */
    val viewModel: HereNavigationViewModel by viewModels()

    /**
     * Read from the arguments on first access; a missing or wrongly typed argument throws
     * IllegalArgumentException with the key as its message.
     */
    private val task: Task by lazy {
        arguments?.get(PARAM_TASK) as? Task ?: throw IllegalArgumentException(PARAM_TASK)
    }
    private val waypoint: Waypoint by lazy {
        arguments?.get(PARAM_WAYPOINT) as? Waypoint ?: throw IllegalArgumentException(PARAM_WAYPOINT)
    }

    /**
     * Shared by both finish buttons, so finishing from the info panel and from the arrived panel
     * takes the same path.
     */
    private val finishClickListener: View.OnClickListener =
        View.OnClickListener {
            // Any non-null notes value, even an empty one, goes to the notes screen first, while
            // the notes FAB is shown only for non-empty notes.
            waypoint.notes?.let {
                // last() throws NoSuchElementException if the task has no waypoints.
                if (waypoint.id == task.waypoints.last().id) {
                    navigateToNotes(this, TaskNotesFragmentMode.REQUEST_COMPLETE_TASK_FROM_NAVIGATION)
                } else {
                    navigateToNotes(this, TaskNotesFragmentMode.REQUEST_COMPLETE_WAYPOINT_FROM_NAVIGATION)
                }
            } ?: run {
                // With no notes, the arrival flow uses nextWaypoint(task), which can differ from
                // the waypoint argument once the first waypoint is completed.
                val arrivedWaypoint: Waypoint = nextWaypoint(task)
                navigateToArrival(arrivedWaypoint, task)
            }
        }

    /**
     * Gives the camera to the user: ending a pan or starting a pinch zoom calls
     * deactivateNavigation, and the recenter chip turns navigation mode back on.
     */
    private val gestureListener = object : MapGesture.OnGestureListener.OnGestureListenerAdapter() {
        override fun onPanEnd() {
            super.onPanEnd()
            viewModel.deactivateNavigation()
        }

        override fun onPinchZoomEvent(scaleFactor: Float, focus: PointF): Boolean {
            viewModel.deactivateNavigation()
            return super.onPinchZoomEvent(scaleFactor, focus)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // Only the request made in onViewCreated is handled; other request codes are ignored.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // An interrupted request comes back with no results and leaves the map uninitialized.
            if (grantResults.isEmpty()) return
            // Scans from the last result to the first, and the first denial found shows the toast,
            // opens settings and returns, so initMap runs only when every permission is granted.
            for (index in permissions.size - 1 downTo 0) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.allow_navigation_permissions),
                        Toast.LENGTH_LONG
                    ).show()
                    viewModel.handleAction(NavigationEvent.OpenSettings)
                    return
                }
            }
            initMap()
        }
    }

    override fun onStart() {
        super.onStart()
        // Phones (screen size normal, small or undefined) are locked to portrait while the
        // fragment is visible, and onStop releases the lock.
        if (!isLargeScreen()) {
            requireActivity().requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        requireActivity().window.statusBarColor =
            ContextCompat.getColor(requireContext(), R.color.colorWhite)
        // Keeps the display awake during navigation, and onStop clears the flag again.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        // resumed lives in the companion, so all instances share it, and whichever instance paused
        // last decides its value.
        resumed = true
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onStop() {
        super.onStop()
        if (!isLargeScreen()) {
            requireActivity().requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Assigns rather than adds flags, so every other system UI flag is replaced by the light
        // status bar flag.
        requireActivity().window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    override fun onDestroyView() {
        // Detaches the gesture listener before the view goes away, so pans and zooms stop reaching
        // the view model.
        mapFragment?.mapGesture?.removeOnGestureListener(gestureListener)
        dialog?.dismiss()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When every permission is already held the map starts at once; otherwise initMap waits
        // for onRequestPermissionsResult.
        if (PERMISSIONS.all {
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    it
                ) == PackageManager.PERMISSION_GRANTED
            }
        ) {
            initMap()
        } else {
            requestPermissions(PERMISSIONS, PERMISSIONS_REQUEST_CODE)
        }
        viewModel.legInfo.observe(viewLifecycleOwner) { legInfo ->
            requireView().findViewById<TextView>(R.id.nav_arrived_address).text =
                legInfo.destinationAddress
            // A null notes value makes the when subject null and falls through to GONE, the same
            // as empty notes.
            requireView().findViewById<FloatingActionButton>(R.id.fab_notes).visibility =
                when (legInfo.notes?.isNotEmpty()) {
                    true -> View.VISIBLE
                    else -> View.GONE
                }
        }
        requireView().findViewById<ImageButton>(R.id.nav_close).setOnClickListener {
            viewModel.handleAction(NavigationEvent.OpenSettings)
        }
        requireView().findViewById<View>(R.id.nav_info_btn_finished)
            .setOnClickListener(finishClickListener)
        requireView().findViewById<View>(R.id.nav_arrived_btn_finished)
            .setOnClickListener(finishClickListener)
        // Sends ReceivedNavigationMode(true), which is the same event initMap sends once the map
        // is ready.
        requireView().findViewById<Chip>(R.id.nav_recenter).setOnClickListener {
            viewModel.handleAction(NavigationEvent.ReceivedNavigationMode(true)) }
        requireView().findViewById<FloatingActionButton>(R.id.fab_notes).setOnClickListener {
            navigateToNotes(this, TaskNotesFragmentMode.REQUEST_PEEK)
        }
        requireView().findViewById<FloatingActionButton>(R.id.fab_chat).setOnClickListener {
            navigateToCommunication(this)
        }
        // Each setting item passes its switch's current isSwitchChecked value, and the companion's
        // apply* helpers set isChecked to match the state that is applied.
        requireView().findViewById<NavigationSettingItem>(R.id.navigation_setting_voice_guidance)
            .setItemClickListener {
                viewModel.onSettingAction(
                    NavigationSettingAction.VoiceGuidanceToggle(
                        requireView().findViewById<NavigationSettingItem>(R.id.navigation_setting_voice_guidance).isSwitchChecked
                    )
                )
            }
        requireView().findViewById<NavigationSettingItem>(R.id.navigation_setting_restrictions)
            .setItemClickListener {
                viewModel.onSettingAction(
                    NavigationSettingAction.TruckRestrictionsToggle(
                        requireView().findViewById<NavigationSettingItem>(R.id.navigation_setting_restrictions).isSwitchChecked
                    )
                )
            }
        requireView().findViewById<NavigationSettingItem>(R.id.navigation_setting_traffic)
            .setItemClickListener {
                viewModel.onSettingAction(
                    NavigationSettingAction.TrafficToggle(
                        requireView().findViewById<NavigationSettingItem>(R.id.navigation_setting_traffic).isSwitchChecked
                    )
                )
            }
        requireView().findViewById<VoiceGuidanceLanguage>(R.id.nav_bottom_sheet_language)
            .setOnClickListener {
                viewModel.onSettingAction(NavigationSettingAction.LanguagePickerOpen)
            }
        // Closing the chat banner only clears the route calculation, while tapping its body also
        // opens the communication screen.
        requireView().findViewById<ImageView>(R.id.nav_chat_close).setOnClickListener {
            viewModel.handleAction(NavigationEvent.ClearRouteCalculation)
        }
        requireView().findViewById<View>(R.id.nav_chat_info).setOnClickListener {
            viewModel.handleAction(NavigationEvent.ClearRouteCalculation)
            navigateToCommunication(this)
        }

        val maneuverView: View = requireView().findViewById(R.id.nav_maneuver_deviation)
        maneuverView.findViewById<ImageView>(R.id.deviation_close).setOnClickListener {
            viewModel.handleAction(NavigationEvent.RouteDeviationCleared)
        }
        val bottomSheet: View = requireView().findViewById(R.id.bottom_sheet)
        // BottomSheetLayoutListener receives the sheet and this fragment, and updateBottomSheet is
        // public so it can be called from outside the class.
        bottomSheet.viewTreeObserver.addOnGlobalLayoutListener(BottomSheetLayoutListener(bottomSheet, this))
        // A result posted under the "route_error" key opens the navigation settings, the same as
        // the close button.
        setFragmentResultListener("route_error") { _, _ ->
            viewModel.handleAction(NavigationEvent.OpenSettings)
        }
        // Acts only when contentIfNotHandled returns a value and the view model has a current
        // task, and then starts the arrival flow for that task's next waypoint.
        viewModel.pendingEvents.observe(viewLifecycleOwner) {
            it?.contentIfNotHandled()?.let {
                viewModel.currentTask()?.let { task ->
                    navigateToArrival(nextWaypoint(task), task)
                }
            }
        }
    }

    private fun initMap() {
        val appContext = requireActivity().applicationContext
        val context = ApplicationContext(appContext)
        // The engine is configured with the application context before the map fragment is
        // initialized with it.
        configureMapEngine(context, appContext)

        // The unchecked cast throws if the layout has no such child fragment or it has another
        // type.
        mapFragment = childFragmentManager.findFragmentById(R.id.navigation_map) as AndroidXMapFragment

        // The listener runs asynchronously, so the map is available only inside this callback.
        mapFragment?.init(context, OnEngineInitListener { error ->
            if (error == OnEngineInitListener.Error.NONE) {
                mapFragment?.mapGesture?.addOnGestureListener(gestureListener, 1, false)
                // With tilt and rotation turned off, only pan and pinch gestures are left to the
                // user, and both deactivate navigation.
                mapFragment?.mapGesture?.setTiltEnabled(false)
                mapFragment?.mapGesture?.setRotateEnabled(false)
                // retrieve a reference of the map from the map fragment
                mapFragment?.map?.let { realMap ->
                    realMap.setMapScheme("trucknav.day")
                    realMap.setProjectionMode(Map.Projection.MERCATOR)
                    realMap.setExtrudedBuildingsVisible(false)
                    // The camera is centred and the task loaded only while no maneuver has been
                    // received. Without a last known position the camera is left where it is.
                    if (!viewModel.maneuverReceived) {
                        PositioningManager.getInstance().lastKnownPosition?.coordinate?.let { currentGeoCoordinate ->
                            realMap.setCenter(currentGeoCoordinate, Map.Animation.NONE)
                        }
                        // An id below 1, such as 0 or -5, stores an Error in taskResult.
                        val taskId = task.id
                        if (taskId < 1L) {
                            viewModel.taskResult = TaskResponse.Error("Provided taskId: $taskId is not valid")
                        }
                        // firstOrError takes one emission, so an empty stream reaches
                        // TaskLoadError; the work is done on the IO scheduler and delivered on the
                        // main thread.
                        viewModel.getTaskByIdUseCase.taskRepository.getTaskById(taskId)
                            .firstOrError()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(TaskLoadSuccess(viewModel), TaskLoadError(viewModel))
                            .addTo(viewModel.compositeDisposable)
                    }
                    // The map is stored and passed to the NavigationManager before the observers
                    // are registered, and navigation mode is switched on last.
                    this.map = realMap
                    navigationManager.setMap(realMap)
                    // Both observers are bound to viewLifecycleOwner, so they stop when the view
                    // is destroyed and are added again by the next initMap.
                    viewModel.mapActions.observe(viewLifecycleOwner, MapActionObserver(this, realMap))
                    viewModel.settingsState.observe(viewLifecycleOwner, SettingsObserver(this, realMap))
                    viewModel.handleAction(NavigationEvent.ReceivedNavigationMode(true))
                }
            } else {
                // On failure the error is only logged, and the map and its observers are never set
                // up.
                Log.e(TAG, "ERROR: Cannot initialize Map Fragment.")
                Log.e(TAG, error.details)
                Log.e(TAG, error.stackTrace.toString())
            }
        })
    }

    /**
     * Masks the size bits of screenLayout, so only LARGE and XLARGE screens count as large.
     */
    private fun isLargeScreen() = when (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
        Configuration.SCREENLAYOUT_SIZE_UNDEFINED,
        Configuration.SCREENLAYOUT_SIZE_SMALL,
        Configuration.SCREENLAYOUT_SIZE_NORMAL -> false

        else -> true
    }
    /**
     * The peek height matches the given view, the sheet is collapsed when it is not hidden, and it
     * is draggable only while it is hidden.
     */
    fun updateBottomSheet(view: View, isHidden: Boolean) {
        val bottomSheet = BottomSheetBehavior.from(requireView().findViewById<View>(R.id.bottom_sheet))
        bottomSheet.setPeekHeight(view.height, true)
        if (!isHidden) {
            bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        bottomSheet.isDraggable = isHidden

        // Example: a 240 px sheet and a 16 px margin dimension give the recenter and road-name
        // chips a 256 px bottom margin.
        val margin = resources.getDimension(R.dimen.here_navigation_button_margin_bottom).toInt() + view.height

        requireView().findViewById<Chip>(R.id.nav_recenter).setBottomMargin(margin)
        requireView().findViewById<Chip>(R.id.nav_road_name).setBottomMargin(margin)

        val fab = requireView().findViewById<ConstraintLayout>(R.id.nav_floating_action_buttons)
        val location = IntArray(2)
        fab.getLocationOnScreen(location)
        val bottomSheetLocation = IntArray(2)
        view.getLocationOnScreen(bottomSheetLocation)

        // Lift the buttons above the bottom sheet when they overlap it horizontally
        if (!(
                    location[0] >= bottomSheetLocation[0] + view.width ||
                            location[0] + fab.width <= bottomSheetLocation[0]
                    )
        ) {
            // When the buttons don't overlap the sheet, their margin is left as it is.
            fab.setBottomMargin(view.height)
        }
    }

    companion object {

        private const val TAG = "HereNavigationActivity"
        private const val PARAM_TASK = "task"
        private const val PARAM_WAYPOINT = "waypoint"
        /**
         * Matched in onRequestPermissionsResult to pick out this fragment's permission request.
         */
        private const val PERMISSIONS_REQUEST_CODE = 1

        var resumed = false
        /**
         * Applies the severity filter, toggles traffic info and the given render layer with the
         * same flag, and then mirrors that flag on the traffic switch.
         */
        fun applyTrafficState(f: HereNavigationFragment, map: Map, trafficDisplay: MapAction.ShowTraffic) {
            map.mapTrafficLayer.setDisplayFilter(trafficDisplay.trafficSeverity)
            val show = trafficDisplay.isShowTraffic
            map.setTrafficInfoVisible(show)
            map.mapTrafficLayer.setEnabled(trafficDisplay.trafficRenderLayer, show)
            f.requireView().findViewById<NavigationSettingItem>(R.id.navigation_setting_traffic).isChecked = show
        }

        fun applyRestrictionsState(f: HereNavigationFragment, map: Map, restrictions: MapAction.ShowTruckRestrictions) {
            val show = restrictions.isTruckRestrictionsVisible
            // Replaces the whole visible fleet feature set, so hiding restrictions passes an empty
            // EnumSet.
            map.setFleetFeaturesVisible(
                if (show) {
                    EnumSet.of(Map.FleetFeature.TRUCK_RESTRICTIONS)
                } else {
                    EnumSet.noneOf(Map.FleetFeature::class.java)
                }
            )
            f.requireView().findViewById<NavigationSettingItem>(R.id.navigation_setting_restrictions).isChecked = show
        }

        fun applyVoiceGuidanceState(f: HereNavigationFragment, voiceGuidance: MapAction.ToggleVoiceGuidance) {
            val enabled = voiceGuidance.isVoiceGuidanceEnabled
            f.requireView().findViewById<NavigationSettingItem>(R.id.navigation_setting_voice_guidance).isChecked = enabled
            // The language picker's enabled state follows the voice guidance switch.
            f.requireView().findViewById<VoiceGuidanceLanguage>(R.id.nav_bottom_sheet_language).applyEnabledState(enabled)
        }

        /**
         * @param task Task object holds Waypoints
         * @return [Waypoint] the task's first waypoint if it is not completed,
         * otherwise the end of the task's current leg
         */
        fun HereNavigationFragment.nextWaypoint(task: Task): Waypoint =
            task.waypoints.first().let { return@let if (it.isCompleted) task.currentLeg.end else it }

        /**
         * Only the task's last waypoint leads to the signature screen; any other waypoint asks for
         * confirmation in a dialog whose OK button goes to ArrivalConfirmListener.
         */
        private fun HereNavigationFragment.navigateToArrival(waypoint: Waypoint, task: Task) {
            if (waypoint.id == task.waypoints.last().id) {
                val locationId = waypoint.id
                // The overview is built for the fragment's waypoint argument, this.waypoint, not
                // for the waypoint parameter.
                val overview = viewModel.provideTaskOverviewUseCase(task, this.waypoint.id)
                val taskId = task.id
                val title = task.title
                // The formatted arrival date ("MMM dd, HH:mm" pattern), or an empty string when
                // there is no arrival date.
                val arrivalText = overview.arrivalDate?.let {
                    resources.getString(
                        R.string.arrival,
                        DateFormat.format("MMM dd, HH:mm", it)
                    )
                } ?: ""
                // The distance: integer division by 1000, so 12850 becomes "12km", and a null
                // distance becomes "0km".
                val distanceText = "%skm".format(overview.distance?.div(1000) ?: 0L)
                // The duration text comes from ArrivalFormatter, while distance and arrival are
                // formatted here.
                val durationText = ArrivalFormatter.format(overview.duration)
                findNavController().navigate(
                    R.id.action_navigate_to_signature,
                    bundleOf(
                        "taskId" to taskId,
                        "taskTitle" to title,
                        "distance" to distanceText,
                        "time" to durationText,
                        "arrival" to arrivalText,
                        "locationId" to locationId,
                        "closeAllFragmentsOnNavBack" to false
                    )
                )
            } else {
                MaterialAlertDialogBuilder(requireContext()).apply {
                    setTitle(R.string.waypoint_confirmation_title)
                    // The message is the confirmation text followed by the waypoint's formatted
                    // address and a question mark.
                    setMessage(getString(R.string.waypoint_confirmation_details) + " ${waypoint.address.formatAddress()}?")
                    setPositiveButton(R.string.ok, ArrivalConfirmListener(this@navigateToArrival, waypoint))
                    setNegativeButton(R.string.cancel, DialogCancelListener)
                }.create().show()
            }
        }

        private fun navigateToCommunication(fragment: HereNavigationFragment) {
            fragment.findNavController().navigate(R.id.action_navigate_to_communication, bundleOf())
        }

        private fun navigateToNotes(
            fragment: HereNavigationFragment,
            requestCode: TaskNotesFragmentMode
        ) {
            // Passes the fragment's task, the id of its waypoint argument and the mode, so the
            // notes screen knows what completing should do.
            fragment.findNavController().navigate(
                TaskToNotesDirections(
                    fragment.task,
                    fragment.waypoint.id,
                    requestCode
                )
            )
        }
    }
}
