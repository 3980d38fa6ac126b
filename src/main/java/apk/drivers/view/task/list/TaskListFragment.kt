/*
 * Shows the driver's tasks as map cards in a RecyclerView fed by TaskMapAdapter, and on landscape
 * tablets binds the main task into a separate static panel that has its own map. handleViewState
 * turns a TaskListViewModel.TaskItems state into adapter items, or into a call to bindTaskItem,
 * choosing a Google or HERE card from the task's routing type. The view model's viewState is
 * observed through ViewStateObserver for the view lifecycle. Swipe-to-refresh starts a task fetch.
 * Location updates are subscribed in onResume and cleared in onPause. mapAdapter and mapsView are
 * assigned in onViewCreated, so anything that touches them must run after it.
 */
package apk.drivers.view.task.list

import android.content.res.Configuration
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import apk.drivers.R
import apk.drivers.domain.models.task.RoutingType
import apk.drivers.domain.models.task.Task
import apk.drivers.domain.models.taskview.TaskView
import apk.drivers.utils.map.MapsView
import apk.drivers.utils.view.DriverToolbar

import app.core.ui.common.format.DurationFormatter
import app.core.ui.BaseFragment
import app.core.presentation.view.tasks.FetchTasksSuccess
import app.core.presentation.view.tasks.LoadingStarted
import app.core.presentation.view.tasks.LocationError
import app.core.presentation.view.tasks.LocationSuccess
import app.core.presentation.view.tasks.TaskFetchError
import app.core.presentation.view.tasks.ViewStateObserver
import app.core.presentation.view.tasks.adapter.MapItems
import app.core.presentation.view.tasks.adapter.TaskMapAdapter
import app.core.presentation.view.tasks.adapter.holders.GoogleMapHolder
import app.core.presentation.view.tasks.adapter.holders.HereMapHolder
import app.core.location.tracking.LocationEmitter
import app.core.util.marker.MarkerState

import com.google.android.libraries.maps.GoogleMap
import com.google.android.material.chip.Chip
import com.google.android.material.snackbar.Snackbar
import com.here.android.mpa.mapping.MapView

import common.ui.view.extensions.applyColorScheme
import common.ui.view.extensions.showIf
import common.ui.view.extensions.toArrivalMessage
import common.ui.view.extensions.toStringRes

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.Date

class TaskListFragment : BaseFragment() {

    override val layoutId: Int = R.layout.task_list_fragment

    /**
     * Lateinit and assigned in onViewCreated; handleViewState and onResume read it, and reading it
     * before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var mapAdapter: TaskMapAdapter

    /**
     * Created per view with viewLifecycleOwner in onViewCreated; bindTaskItem binds the static
     * panel's map through it, and onLowMemory forwards to its mapView.
     */
    private lateinit var mapsView: MapsView

    /**
     * Scoped to this fragment, so its disposables and locationDisposables outlive the view and are
     * shared with the lifecycle callbacks below.
     */
    private val viewModel: TaskListViewModel by viewModels()

    companion object {

        // Anchors the Snackbar to the task_list RecyclerView; requireView throws if it is called
        // while the fragment has no view.
        fun showMessage(
            fragment: TaskListFragment,
            messageId: Int
        ) = Snackbar.make(
            fragment.requireView().findViewById<RecyclerView>(R.id.task_list),
            fragment.resources.getString(messageId),
            Snackbar.LENGTH_SHORT
        ).show()

        // Takes the fragment explicitly and decides per state what goes to the adapter. Example:
        // MultipleItems on a portrait phone with a HERE task gives [HereItem(mapTask), SimpleItem
        // per other task]. On a landscape tablet the same state binds mapTask into the static
        // panel and the adapter gets only the SimpleItems. With task null, the adapter also gets
        // only SimpleItems.
        fun handleViewState(
            fragment: TaskListFragment,
            state: TaskListViewModel.TaskItems,
            task: Task?,
            config: MarkerState?
        ) {
            when (state) {
                is TaskListViewModel.TaskItems.SingleItem -> when {
                    // Landscape tablet: the single task goes to the static panel and the adapter
                    // is left as it was.
                    !fragment.isPortrait() && fragment.isTablet() -> {
                        fragment.bindTaskItem(state.task, task, config)
                    }
                    // Used as a statement, so a null task with a SingleItem on a phone leaves the
                    // adapter's current items unchanged.
                    task != null -> when (task.route.routingParams.type) {
                        RoutingType.GOOGLE -> fragment.mapAdapter.setItems(listOf(MapItems.GoogleItem(state.task, task, config)))
                        RoutingType.HERE -> fragment.mapAdapter.setItems(listOf(MapItems.HereItem(state.task, task, config)))
                    }
                }
                is TaskListViewModel.TaskItems.MultipleItems -> {
                    // The order matters: the map card for the main task, if any, comes first, and
                    // the plain items follow.
                    val items = mutableListOf<MapItems>()
                    when {
                        !fragment.isPortrait() && fragment.isTablet() -> {
                            fragment.bindTaskItem(state.mapTask, task, config)
                        }
                        task != null -> when (task.route.routingParams.type) {
                            RoutingType.GOOGLE -> items += MapItems.GoogleItem(state.mapTask, task, config)
                            RoutingType.HERE -> items += MapItems.HereItem(state.mapTask, task, config)
                        }
                    }
                    items += state.otherTasks.map { MapItems.SimpleItem(it) }
                    fragment.mapAdapter.setItems(items)
                }
                is TaskListViewModel.TaskItems.Empty -> {
                    // Shows the no-items view in place of the list, hides the static panel and
                    // clears the adapter so no map holders remain bound.
                    fragment.setListVisible(visible = false)
                    fragment.requireView()
                        .findViewById<View>(R.id.task_list_item_map_static)
                        ?.showIf(false)
                    fragment.mapAdapter.setItems(emptyList())
                }
            }
        }
    }

    /**
     * True when either of the two tablet bool resources is true for the current configuration.
     */
    private fun isTablet(): Boolean = resources?.getBoolean(R.bool.isTablet600) == true ||
            resources?.getBoolean(R.bool.isTablet720) == true

    /**
     * Only ORIENTATION_PORTRAIT counts, so landscape or an undefined orientation is treated as not
     * portrait.
     */
    private fun isPortrait(): Boolean = resources?.configuration?.
        orientation == Configuration.ORIENTATION_PORTRAIT

    /**
     * Fills the static detail panel from the TaskView. The map inside it is bound only when a Task
     * is given.
     */
    private fun bindTaskItem(
        view: TaskView,
        task: Task?,
        config: MarkerState?
    ) {
      // Bind the data to the view
        requireView()
            .findViewById<View>(R.id.task_list_item_map_static)
            ?.showIf(true)

        requireView().findViewById<TextView>(R.id.task_list_item_title).text = view.title

        val arrivalView = requireView().findViewById<TextView>(R.id.task_list_item_time_arrival)
        val arrivalDateTime: Date? = view.arrivalDateTime
        // GONE instead of INVISIBLE, so a task without an arrival time takes no space in the
        // panel.
        if (arrivalDateTime == null) {
            arrivalView.isGone = true
        } else {
            arrivalView.isVisible = true
            arrivalView.text = requireContext().toArrivalMessage(arrivalDateTime)
        }

        val stateText: CharSequence = requireContext().toStringRes(view.state)
        val stateChip = requireView().findViewById<Chip>(R.id.task_list_item_state)
        // An empty state text hides the chip. The text is still assigned, so the chip stays in
        // step if it is shown again.
        stateChip.isVisible = stateText.isNotEmpty()
        stateChip.text = stateText

        // With no route, the distance and duration texts keep whatever a previous bind put there.
        // Distance is divided by 1,000 with Long division, so 2,500 shows "2km" and a null
        // distance shows "0km".
        view.route?.let { timeAndDistance ->
            requireView().findViewById<TextView>(R.id.task_list_item_distance).text = String.format(
                "%skm", (timeAndDistance.distance?.div(1_000) ?: 0L))

            requireView().findViewById<TextView>(R.id.task_list_item_duration).text =
                DurationFormatter.format(
                    timeAndDistance.duration
                )
        }

      // Binds click events to the view
        requireView().findViewById<Button>(R.id.task_list_item_button).setOnClickListener {
            viewModel.onTaskTapped(view)
        }
        requireView().findViewById<LinearLayout>(R.id.task_list_layout).setOnClickListener {
            viewModel.onTaskTapped(view)
        }
        requireView().findViewById<View>(R.id.task_list_clickable_view).setOnClickListener {
            viewModel.onTaskTapped(view)
        }

        when {
            // Without a Task, the panel's map views keep their previous visibility and binding.
            task != null -> {
                // Exactly one of the two static map views is shown, matching the routing type,
                // before mapsView binds that view.
                when (task.route.routingParams.type) {
                    RoutingType.GOOGLE -> {
                        requireView().findViewById<MapView>(R.id.task_list_static_here_map).isGone = true
                        requireView().findViewById<com.google.android.libraries.maps.MapView>(R.id.task_list_static_google_map).isVisible = true
                    }
                    RoutingType.HERE -> {
                        requireView().findViewById<MapView>(R.id.task_list_static_here_map).isVisible = true
                        requireView().findViewById<com.google.android.libraries.maps.MapView>(R.id.task_list_static_google_map).isGone = true
                    }
                }
                when (task.route.routingParams.type) {
                    RoutingType.GOOGLE -> {
                        mapsView.bindGoogleMap(
                            view = requireView().findViewById(R.id.task_list_static_google_map),
                            applicationContext = requireActivity().applicationContext,
                            task = task,
                            state = config
                        )
                    }
                    RoutingType.HERE -> {
                        mapsView.bindHereMap(
                            view = requireView().findViewById(R.id.task_list_static_here_map),
                            applicationContext = requireActivity().applicationContext,
                            task = task,
                            state = config
                        )
                    }
                }
            }
        }
    }

    /**
     * Toggles between the list and the no-items view; in the shown code it is only ever called
     * with false.
     */
    private fun setListVisible(visible: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.task_list)?.showIf(visible)
        requireView().findViewById<View>(R.id.task_list_no_items)?.showIf(visible.not())
    }

    override fun onDestroyView() {
        // Detaches the adapter while the view still exists, since requireView would throw once the
        // view is destroyed.
        requireView().findViewById<RecyclerView>(R.id.task_list).adapter = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // mapView may be null, for example before any static map was bound, so the call is skipped
        // then.
        mapsView.mapView?.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        // clear disposes the location subscriptions but keeps the composite usable, so onResume
        // can add a new subscription to it.
        viewModel.locationDisposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // Observe location updates while the screen is visible
        Observable.create(LocationEmitter(viewModel.observeLocationUseCase))
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(LocationSuccess(viewModel), LocationError)
            .addTo(viewModel.locationDisposables)
        // Rebinds every visible holder each time the screen resumes.
        mapAdapter.notifyDataSetChanged()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar's extra button navigates with an empty argument Bundle and no NavOptions.
        requireView().findViewById<DriverToolbar>(R.id.task_list_toolbar)
            .findViewById<ImageView>(R.id.toolbar_other)
            .setOnClickListener {
                findNavController().navigate(R.id.action_navigate_to_other, Bundle(), null)
            }

        // Configuring map adapter
        mapsView = MapsView(viewLifecycleOwner)
        // Uses the application context, so the adapter does not hold on to the activity. Tapping
        // an item goes to the same onTaskTapped as the static panel's click targets.
        mapAdapter = TaskMapAdapter(
            context = requireActivity().applicationContext,
            taskClick = { item: TaskView ->
                viewModel.onTaskTapped(item)
            }
        )

      // Configuring recycler view
        requireView().findViewById<RecyclerView>(R.id.task_list).apply {
            // Existing decorations are removed first, so repeated setup does not stack dividers.
            // If the drawable is missing, no divider is added and any existing decorations stay.
            ContextCompat.getDrawable(context, R.drawable.divider_decorator)?.let { drawable ->
                while (itemDecorationCount > 0) {
                    removeItemDecorationAt(0)
                }
                addItemDecoration(
                    DividerItemDecoration(
                        context,
                        LinearLayoutManager(context).orientation
                    ).apply {
                        setDrawable(
                            InsetDrawable(
                                drawable,
                                0,
                                0,
                                0,
                                0
                            )
                        )
                    }
                )
            }
            // Tells the RecyclerView that item changes do not change its own size.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mapAdapter
            // Releases map resources from each holder as soon as it is recycled.
            setRecyclerListener(StaticMapRecycler)
        }

      // Configuring swipe to refresh layout
        requireView().findViewById<SwipeRefreshLayout>(R.id.task_list_content).apply {
            setOnRefreshListener {
                // Fetches on the IO scheduler and handles the result on the main thread.
                // LoadingStarted runs on subscribe, and the subscription lives in the view model's
                // disposables rather than the location set.
                viewModel.fetchTasksUseCase.fetchAndSave(0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(LoadingStarted(viewModel))
                    .subscribe(FetchTasksSuccess(viewModel), TaskFetchError(viewModel))
                    .addTo(viewModel.disposables)
            }
            // Applies the primary colour to the refresh indicator.
            applyColorScheme(R.color.primary)
        }

      // Bind viewModel state changes
        viewModel.viewState.observe(
            viewLifecycleOwner,
            ViewStateObserver(
                this
            )
        )
    }

    /**
     * A stateless singleton shared by every RecyclerView it is set on. Google holders have their
     * map cleared and set to MAP_TYPE_NONE. HERE holders have their view paused, the map detached
     * and the holder's own disposables cleared, so a reused holder starts empty.
     */
    object StaticMapRecycler : RecyclerView.RecyclerListener {

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {

            if (holder is GoogleMapHolder) holder.googleMap?.apply {
                clear()
                mapType = GoogleMap.MAP_TYPE_NONE
            }
            if (holder is HereMapHolder) holder.run {
                hereMapView.apply {
                    onPause()
                    setMap(null)
                }
                disposables.clear()
            }
        }
    }
}
