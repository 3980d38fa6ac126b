/*
 * Shows one delivery task, with its header figures, waypoint list, notes and a Google or HERE map,
 * and turns each waypoint event into an in-app screen, an external maps app or a confirmation
 * dialog. populateTaskDetails redraws the whole screen from a Task and writes every header value
 * into both toolbar_header_view and the optional float_header_view. completeWaypoint runs the view
 * model's completion use case off the main thread and reports back through handlers that get the
 * view model. Location updates are subscribed in onResume and dropped in onPause. mapsView is
 * created in onViewCreated, so populateTaskDetails must not run before that.
 */
package apk.drivers.task

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import apk.drivers.R
import apk.drivers.domain.models.task.LatLong
import apk.drivers.domain.models.task.RoutingType
import apk.drivers.domain.models.task.Task
import apk.drivers.domain.models.task.TaskState
import apk.drivers.domain.models.task.Waypoint
import apk.drivers.domain.models.waypointcomplete.WaypointCompleteRequest
import apk.drivers.utils.map.MapsView

import app.core.location.tracking.LocationEmitter
import app.core.util.marker.MarkerState
import app.core.task.AppBarDragCallback
import app.core.ui.BaseFragment
import app.core.task.CompleteWaypointErrorHandler
import app.core.task.CompleteWaypointStartHandler
import app.core.task.CompleteWaypointSuccessHandler
import app.core.task.ConfirmTaskClickListener
import app.core.task.DialogCancelListener
import app.core.task.HeaderStateObserver
import app.core.task.LocationErrorHandler
import app.core.task.LocationObserver
import app.core.task.RefreshListener
import app.core.task.TaskToNotesDirections
import app.core.task.TaskToRouteDirections
import app.core.task.WaypointAdapterListener
import app.core.task.WaypointConfirmListener
import app.core.ui.common.format.DurationFormatter
import app.core.ui.common.waypoints.WaypointEvent
import app.core.ui.common.waypoints.WaypointListAdapter

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.task_details_fragment.*

import org.joda.time.DateTime

import util.android.view.ext.setRefreshColor

/**
 * Also listens to app bar scrolling so it can swap the collapsed-toolbar header in and out.
 */
class TaskDetailsFragment : BaseFragment(), AppBarLayout.OnOffsetChangedListener {

    /**
     * Scoped to this fragment, so it outlives view recreation and keeps both disposable containers
     * and the use cases used here.
     */
    internal val viewModel: TaskDetailsViewModel by viewModels()
    override val layoutId = R.layout.task_details_fragment
    /**
     * Assigned only in populateTaskDetails; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ArrayAdapter<Waypoint>
    /**
     * Flipped on every change onOffsetChanged makes: it is true after the toolbar header was set
     * to GONE and false after it was set to VISIBLE, starting false.
     */
    private var isHeaderVisible = false
    /**
     * Read lazily from the fragment arguments; if the key is missing or not a String, the first
     * read throws IllegalArgumentException, which happens in onViewCreated.
     */
    private val taskTitle by lazy {
        arguments?.get("taskTitle") as? String
            ?: throw IllegalArgumentException("taskTitle")
    }

    /**
     * Created in onViewCreated with viewLifecycleOwner, so each new view gets a new MapsView.
     */
    lateinit var mapsView: MapsView

    /**
     * Shared by Peek events and by Complete events that carry a note; only the mode differs.
     */
    private fun navigateToTaskNotes(
        task: Task,
        waypointId: Long,
        fragmentMode: TaskNotesFragmentMode
    ) {
        findNavController().navigate(TaskToNotesDirections(task, waypointId, fragmentMode))
    }

    /**
     * Pins the intent to the Google Maps app, so if that app is missing startActivity throws
     * ActivityNotFoundException, which handleTaskEvent catches. For latitude 52.1 and longitude
     * 4.3 the address ends in "daddr=52.1, 4.3", space included.
     */
    private fun createNavigationIntent(latLong: LatLong): Intent {
        val destinationCoordinate = "http://maps.google.com/maps?daddr=${latLong.latitude}, ${latLong.longitude}"
        val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(destinationCoordinate))
        mapIntent.setPackage("com.google.android.apps.maps")
        return mapIntent
    }

    /**
     * Dispatches one waypoint event for the given task; Navigate, Complete and Peek each lead to a
     * different screen or action.
     */
    internal fun handleTaskEvent(
        event: WaypointEvent,
        task: Task
    ) = when (event) {
        is WaypointEvent.Navigate -> {
            val waypoint = event.waypoint
            // HERE routing stays in the app on the route screen; any other routing type hands off
            // to the external maps app.
            when (task.route.routingParams.type) {
                RoutingType.HERE -> findNavController().navigate(TaskToRouteDirections(task, waypoint))
                else -> {
                    // The destination ignores the tapped waypoint: while the first waypoint is
                    // still open it is the target, otherwise the end of the current leg. first()
                    // throws NoSuchElementException on an empty waypoint list.
                    val firstCompleted = task.waypoints.first().isCompleted
                    val leg = task.currentLeg
                    val navigationIntent = when {
                        firstCompleted -> {
                            createNavigationIntent(leg.end.coordinate)
                        }
                        else -> createNavigationIntent(task.waypoints.first().coordinate)
                    }
                    try {
                        startActivity(navigationIntent)
                        // Logged only when startActivity returned without throwing.
                        viewModel.logNavigationStarted(task.id, waypoint.id)
                    } catch (e: ActivityNotFoundException) {
                        showSnackbar(R.string.no_google_map_app)
                    }
                }
            }
        }
        is WaypointEvent.Complete -> when {
            // Completing the last waypoint finishes the task: without a note it goes to the
            // signature screen, with one to the notes screen in task-complete mode.
            event.waypointId == task.waypoints.last().id -> {
                when (event.note) {
                    null -> {
                        val locationId = event.waypointId
                        val taskId = task.id
                        val taskTitle = this.taskTitle
                        val headerView = toolbar_header_view
                        // These are the strings currently shown in the toolbar header, such as
                        // "12km", as last written by populateTaskDetails, not values recomputed
                        // from the task.
                        val distance = headerView.findViewById<TextView>(R.id.tv_distance).text.toString()
                        val estimate = headerView.findViewById<TextView>(R.id.tv_estimate).text.toString()
                        val arrival = headerView.findViewById<TextView>(R.id.tv_arrival).text.toString()

                        findNavController().navigate(
                            R.id.action_navigate_to_signature,
                            Bundle().apply {
                                putLong("taskId", taskId)
                                putString("taskTitle", taskTitle)
                                putString("distance", distance)
                                putString("time", estimate)
                                putString("arrival", arrival)
                                putLong("locationId", locationId)
                                putBoolean("closeAllFragmentsOnNavBack", false)
                            })
                    }
                    else -> {
                        navigateToTaskNotes(
                            task,
                            event.waypointId,
                            TaskNotesFragmentMode.REQUEST_COMPLETE_TASK
                        )
                    }
                }
            }
            else -> {
                // Any other waypoint: without a note the user must confirm first, and
                // WaypointConfirmListener handles the OK press; with a note it goes to the notes
                // screen instead.
                when (event.note) {
                    null -> {
                        val location = event.name
                        // take confirmation
                        MaterialAlertDialogBuilder(requireContext())
                            .setTitle(R.string.waypoint_confirmation_title)
                            .setMessage("${getString(R.string.waypoint_confirmation_details)} " +
                                    "$location?")
                            .setPositiveButton(R.string.ok,
                                WaypointConfirmListener(
                                    this,
                                    task,
                                    event
                                )
                            )
                            .setNegativeButton(R.string.cancel, DialogCancelListener)
                            .show()
                    }
                    else -> {
                        navigateToTaskNotes(
                            task,
                            event.waypointId,
                            TaskNotesFragmentMode.REQUEST_COMPLETE_WAYPOINT
                        )
                    }
                }
            }
        }
        is WaypointEvent.Peek -> {
            navigateToTaskNotes(
                task,
                event.waypointId,
                TaskNotesFragmentMode.REQUEST_PEEK
            )
        }
    }

    /**
     * Anchored to task_details_content and shown for the short duration.
     */
    internal fun showSnackbar(messageId: Int) {
        Snackbar.make(
            task_details_content,
            resources.getString(messageId),
            Snackbar.LENGTH_SHORT
        ).show()
    }

    /**
     * Redraws everything from the task and rebinds the confirm button, pull-to-refresh, list
     * adapter and map, so it can be called again for a newer task. float_header_view is used
     * through safe calls because the layout may not contain it, while toolbar_header_view is
     * assumed present.
     */
    internal fun populateTaskDetails(view: View, task: Task, markerState: MarkerState) {
        view.findViewById<Button>(R.id.btn_confirm_task).setOnClickListener(ConfirmTaskClickListener(this, task))
        view.findViewById<SwipeRefreshLayout>(R.id.task_details_sr_layout).setOnRefreshListener(RefreshListener(this))
        val arrivalDateTime = task.arrivalDateTime
        if (arrivalDateTime != null) {
            // Example: an arrival in March on the 5th at 14:30 is formatted as "Mar 05, 14:30"
            // before it goes into the arrival string.
            val arrival = resources.getString(
                R.string.arrival,
                DateFormat.format("MMM dd, HH:mm", arrivalDateTime)
            ) ?: ""

            toolbar_header_view.findViewById<TextView>(R.id.tv_arrival).text = arrival
            float_header_view?.findViewById<TextView>(R.id.tv_arrival)?.text = arrival

            toolbar_header_view.findViewById<TextView>(R.id.tv_arrival).run {
                visibility = View.VISIBLE
            }

            float_header_view?.findViewById<TextView>(R.id.tv_arrival)?.run {
                visibility = View.VISIBLE
            }
        } else {
            toolbar_header_view.findViewById<TextView>(R.id.tv_arrival).run {
                visibility = View.GONE
            }
            float_header_view?.findViewById<TextView>(R.id.tv_arrival)?.run {
                visibility = View.GONE
            }
        }

        val routeDistance = task.route.distance
        if (routeDistance != null) {
            // Route distance divided by 1000 with "km" appended and no space. When the distance is
            // null only the icon is hidden; the text view keeps whatever it held before.
            val distance = String.format("%skm", routeDistance.div(1000L))

            toolbar_header_view.findViewById<TextView>(R.id.tv_distance).text =
                distance
            float_header_view?.findViewById<TextView>(R.id.tv_distance)?.text =
                distance

            toolbar_header_view.findViewById<ImageView>(R.id.iv_distance).run {
                visibility = View.VISIBLE
            }

            float_header_view?.findViewById<ImageView>(R.id.iv_distance)
                ?.run {
                visibility = View.VISIBLE
            }
        } else {
            toolbar_header_view.findViewById<ImageView>(R.id.iv_distance).run {
                visibility = View.GONE
            }

            float_header_view?.findViewById<ImageView>(R.id.iv_distance)
                ?.run {
                visibility = View.GONE
            }
        }

        val routeDuration = task.route.duration
        if (routeDuration != null) {
            // Same pattern as distance: a null duration hides only the clock icon and leaves the
            // old estimate text in place.
            val duration = DurationFormatter.format(routeDuration)

            toolbar_header_view.findViewById<TextView>(R.id.tv_estimate).text =
                duration
            float_header_view?.findViewById<TextView>(R.id.tv_estimate)?.text =
                duration

            toolbar_header_view.findViewById<ImageView>(R.id.iv_time).run {
                visibility = View.VISIBLE
            }

            float_header_view?.findViewById<ImageView>(R.id.iv_time)?.run {
                visibility = View.VISIBLE
            }
        } else {
            toolbar_header_view.findViewById<ImageView>(R.id.iv_time).run {
                visibility = View.GONE
            }

            float_header_view?.findViewById<ImageView>(R.id.iv_time)?.run {
                visibility = View.GONE
            }
        }

        // Confirming is offered only for tasks in the NEW state.
        btn_confirm_task.visibility = when (task.state) {
            TaskState.NEW -> View.VISIBLE
            else -> View.GONE
        }

        // ArrayList(...) copies the waypoints, so the adapter's list is separate from
        // task.waypoints. The task state is passed so rows can render for the current state.
        adapter = WaypointListAdapter(
            requireContext(),
            ArrayList(task.waypoints),
            task.state,
            WaypointAdapterListener(this, task)
        )
        lv_waypoints.adapter = adapter

        when {
            // Null and empty notes both hide the notes section.
            task.notes.isNullOrEmpty() -> rl_notes.visibility = View.GONE
            else -> {
                rl_notes.visibility = View.VISIBLE
                tv_notes.text = task.notes
            }
        }

        setTaskTitle(task.title)

        // Only these two routing types pick a map view and bind it; exactly one map is shown and
        // the other is hidden.
        when (task.route.routingParams.type) {
            RoutingType.GOOGLE -> {
                task_details_here_map.visibility = View.GONE
                task_details_google_map.visibility = View.VISIBLE

                mapsView.bindGoogleMap(
                    task_details_google_map,
                    requireActivity().applicationContext,
                    task,
                    markerState
                )
            }
            RoutingType.HERE -> {
                task_details_here_map.visibility = View.VISIBLE
                task_details_google_map.visibility = View.GONE

                mapsView.bindHereMap(
                    task_details_here_map,
                    requireActivity().applicationContext,
                    task,
                    markerState
                )
            }
        }
    }

    /**
     * Stamps the completion with the current time, subscribes on the io scheduler and delivers
     * results on the main thread. The start handler runs at subscription. The disposable goes into
     * locationDisposables, not disposables, so the clear in onPause does not cancel a completion
     * already in flight.
     */
    internal fun completeWaypoint(
        taskId: Long,
        locationId: Long
    ) {
        viewModel.completeWaypointUseCase(taskId, locationId, WaypointCompleteRequest(DateTime()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(
                CompleteWaypointStartHandler(
                    viewModel
                )
            )
            .subscribe(
                CompleteWaypointSuccessHandler(
                    viewModel
                ), CompleteWaypointErrorHandler(viewModel)
            )
            .addTo(viewModel.locationDisposables)
    }

    /**
     * Called first with the title from the arguments in onViewCreated, then overwritten with
     * task.title by populateTaskDetails.
     */
    private fun setTaskTitle(taskTitle: String) {
        toolbar_header_view.findViewById<TextView>(R.id.name).text = taskTitle

        float_header_view?.run {
            findViewById<TextView>(R.id.name)?.text = taskTitle
        }
    }

    /**
     * The ratio is 1 only when the app bar is fully collapsed. With a range of 300, an offset of
     * -300 gives 1.0 and shows the toolbar header if it was hidden; -150 gives 0.5 and hides it if
     * it was shown. With a range of 0 and offset 0 the ratio is NaN, so neither branch runs.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val totalScrollRange = appBarLayout.totalScrollRange
        val offsetScrollPercentage = Math.abs(verticalOffset).div(totalScrollRange.toFloat())

        when {
            offsetScrollPercentage == 1f && isHeaderVisible -> {
                toolbar_header_view.visibility = View.VISIBLE
                isHeaderVisible = !isHeaderVisible
            }
            offsetScrollPercentage < 1f && !isHeaderVisible -> {
                toolbar_header_view.visibility = View.GONE
                isHeaderVisible = !isHeaderVisible
            }
        }
    }

    /**
     * Clearing the CompositeDisposable ends the location subscription but leaves the container
     * usable, so onResume can add a new one.
     */
    override fun onPause() {
        super.onPause()

        viewModel.disposables.clear()
    }

    /**
     * Every resume builds a fresh Observable from the location use case through LocationEmitter,
     * and every pause disposes it, so updates arrive only while the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()

        viewModel.observeLocationUseCase.run {
            Observable.create(LocationEmitter(this))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(LocationObserver(viewModel), LocationErrorHandler)
                .addTo(viewModel.disposables)
        }
    }

    /**
     * Order matters here: mapsView must exist before any state update reaches populateTaskDetails,
     * and the title is shown from the arguments before any task arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapsView = MapsView(viewLifecycleOwner)

        val activity = requireActivity()

        // The bottom navigation bar belongs to the activity, so it is looked up there and made
        // visible for this screen.
        activity.findViewById<BottomNavigationView>(R.id.navigation_bar_view).visibility = View.VISIBLE
        // The two header icons get TaskNavigationClickListener with 0 and 1 respectively.
        iv_back_nav_from_tasks.setOnClickListener(
            TaskNavigationClickListener(
                0,
                activity
            )
        )
        iv_other_from_tasks.setOnClickListener(
            TaskNavigationClickListener(
                1,
                activity
            )
        )
        setTaskTitle(taskTitle)

        // Registers onOffsetChanged; the safe call skips this when the layout has no app bar.
        task_appbar?.addOnOffsetChangedListener(this)

        // on phones, give the app bar a behavior with a custom drag callback
        when {
            // If either tablet flag is true, the app bar keeps the behavior from its layout.
            resources.getBoolean(R.bool.isTablet600) || resources.getBoolean(R.bool.isTablet720) -> Unit
            else -> {
                (task_appbar?.layoutParams as CoordinatorLayout.LayoutParams).run {
                    behavior = AppBarLayout.Behavior().apply {
                        setDragCallback(AppBarDragCallback())
                    }
                }
            }
        }

        // Tied to the view lifecycle, so observation stops when the view is destroyed; the
        // observer gets both the fragment and the root view.
        viewModel.state.observe(viewLifecycleOwner, HeaderStateObserver(this, view))
        // Sets the pull-to-refresh indicator to the primary colour.
        task_details_sr_layout.setRefreshColor(R.color.primary)
    }
}
