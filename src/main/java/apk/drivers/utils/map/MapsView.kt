/*
 * Binds either a Google map or a HERE map to a view and forwards the owner's lifecycle events to
 * those native map views. The first bind for a map type builds a controller and attaches the view.
 * Later binds reuse that controller and redraw only what changed: the route when the task differs
 * and the marker when the MarkerState differs. The observer registers itself on construction and
 * removes itself on destroy, and destroy also drops every map, view and controller reference held
 * here.
 */
package apk.drivers.utils.map

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import apk.drivers.domain.models.task.Task
import app.core.extensions.drawHereRoute
import app.core.extensions.markerFrom
import app.core.extensions.pointsFrom
import app.core.extensions.routesFrom
import app.core.util.map.GoogleMapController
import app.core.util.map.HereMapController
import app.core.util.marker.MarkerState
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.MapView
import com.here.android.mpa.mapping.Map as HereMap
import com.here.android.mpa.mapping.MapView as HereMapView

class MapsView(val lifecycleOwner: LifecycleOwner): LifecycleObserver {

    var mapView: MapView? = null
    var googleMap: GoogleMap? = null
    var googleMapController: GoogleMapController? = null

    var hereMapView: HereMapView? = null
    var hereMap: HereMap? = null
    var hereMapController: HereMapController? = null

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    fun bindGoogleMap(
        view: View,
        applicationContext: Context,
        task: Task,
        state: MarkerState?
    ) {
        // mapView doubles as the first-bind flag, where null means no Google view has been set up
        // yet. The view passed in must be a Google MapView, or the cast throws ClassCastException.
        if (this.mapView == null) {
            val googleMapView = view as MapView

            this.googleMapController = GoogleMapController(applicationContext, task, state) { googleMap ->
                this.googleMap = googleMap
            }

            // These calls are made by hand because ON_CREATE and ON_START may already have reached
            // this observer while mapView was still null. The null Bundle means no saved map state
            // is restored.
            googleMapView.onCreate(null)
            // The GoogleMap arrives asynchronously. Until the callback stores it in googleMap,
            // later binds can update the controller's task and state but cannot draw.
            googleMapView.getMapAsync(googleMapController)
            googleMapView.onStart()
            this.mapView = googleMapView
        } else {
            googleMapController?.let { controller ->
                val map = googleMap

                // != compares tasks with equals, so binding an equal task again skips the redraw.
                if (controller.task != task) {
                    controller.task = task

                    if (map != null) {
                        // Points are rebuilt from the new task's rest points, waypoints and leg
                        // shapes. The marker is then re-added and the route redrawn with both.
                        controller.points = pointsFrom(
                            map = map,
                            context = controller.context,
                            restPoints = task.route.restpoints,
                            waypoints = controller.task.waypoints,
                            shapes = controller.task.route.legs.map { it.shape.data }
                        )

                        controller.marker = controller.addMarker(map)
                        controller.drawRoute(map, controller.points, controller.marker)
                    }
                }

                if (controller.state != state) {
                    controller.state = state

                    if (map != null) {
                        // The route is redrawn only when no marker existed before, for example
                        // when the map was ready before any marker had been added. Otherwise only
                        // the marker is replaced.
                        val markerIsNull = controller.marker == null
                        controller.marker = controller.addMarker(map)

                        if (markerIsNull) {
                            controller.drawRoute(map, controller.points, controller.marker)
                        }
                    }
                }
            }
        }
    }

    fun bindHereMap(
        view: View,
        applicationContext: Context,
        task: Task,
        state: MarkerState?
    ) {
        // Unlike the Google path, hereMapView is assigned only inside the controller's callback.
        // Until the HERE map arrives, every call takes this branch and builds a new controller.
        if (hereMapView == null) {
            hereMapController = HereMapController(applicationContext, task, state) { map ->
                hereMap = map

                val hereMapView = view as HereMapView

                // The map is attached and resumed as soon as it is ready, because ON_RESUME may
                // already have passed.
                hereMapView.setMap(map)
                hereMapView.onResume()

                this.hereMapView = hereMapView
            }
        } else {
            hereMapController?.let { controller ->
                val map = controller.map

                if (controller.task != task) {
                    controller.task = task

                    if (map != null) {
                        controller.routeShapes = routesFrom(
                            map = map,
                            context = controller.context,
                            legs = task.route.legs,
                            waypoints = controller.task.waypoints
                        )

                        // markerFrom is given the current marker as oldMarker, and drawHereRoute
                        // then draws the new route shapes together with the returned marker.
                        controller.marker = markerFrom(
                            map = map,
                            context = controller.context,
                            state = controller.state,
                            oldMarker = controller.marker
                        )

                        map.drawHereRoute(controller.routeShapes, controller.marker)
                    }
                }

                if (controller.state != state) {
                    controller.state = state

                    if (map != null) {
                        val markerIsNull = controller.marker == null

                        controller.marker = markerFrom(
                            map = map,
                            context = controller.context,
                            state = controller.state,
                            oldMarker = controller.marker
                        )

                        // Same rule as the Google path: the route is redrawn only when there was
                        // no marker before this update.
                        if (markerIsNull) {
                            map.drawHereRoute(controller.routeShapes, controller.marker)
                        }
                    }
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        mapView?.onCreate(null)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        mapView?.onStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        mapView?.onResume()

        // The HERE view gets its map back here because onPause detaches it with setMap(null).
        hereMapView?.setMap(hereMap)
        hereMapView?.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        mapView?.onPause()

        hereMapView?.onPause()
        // The map is detached after the view is paused, and onResume reattaches hereMap.
        hereMapView?.setMap(null)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        mapView?.onStop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // The Google map is cleared and set to MAP_TYPE_NONE before its view is destroyed. Every
        // reference is then nulled, so nothing here keeps the map, views or controllers after the
        // owner is gone.
        googleMap?.clear()
        googleMap?.mapType = GoogleMap.MAP_TYPE_NONE
        googleMap = null

        mapView?.onDestroy()
        mapView = null

        googleMapController = null

        hereMapView = null
        hereMapController = null
        hereMap = null

        // Once removed, this instance gets no more lifecycle events, so a later bind would start
        // from null views with no forwarding.
        lifecycleOwner.lifecycle.removeObserver(this)
    }
}
