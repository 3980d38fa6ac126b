/*
 * Draws a task's route on the Google map view of a map card and hides the HERE map view in the
 * same layout. The GoogleMap the controller hands back is kept for the next bind of this reused
 * holder.
 */
package app.core.presentation.view.tasks.adapter.holders

import android.content.Context
import android.view.View
import apk.drivers.R
import apk.drivers.domain.models.task.Task
import app.core.util.map.GoogleMapController
import app.core.util.marker.MarkerState
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.MapView

/** The map card of a task routed with Google: its route on a Google map. */
class GoogleMapHolder(view: View) : TaskHolder(view) {

    private val mapView: MapView = view.findViewById(R.id.task_list_item_google_map)

    var googleMap: GoogleMap? = null
        private set

    fun bindMap(context: Context, task: Task, config: MarkerState?) {
        mapView.visibility = View.VISIBLE
        itemView.findViewById<View>(R.id.task_list_item_here_map).visibility = View.GONE
        // Clears what an earlier task drew on this reused holder. The map is null before the first
        // one is ready, so nothing is cleared then.
        googleMap?.clear()
        mapView.onCreate(null)
        mapView.getMapAsync(GoogleMapController(context, task, config) { googleMap = it })
        mapView.onResume()
    }
}
