package app.core.presentation.view.tasks.adapter.holders

import android.content.Context
import android.view.View
import apk.drivers.R
import apk.drivers.domain.models.task.Task
import app.core.util.map.HereMapController
import app.core.util.marker.MarkerState
import com.here.android.mpa.mapping.MapView
import io.reactivex.disposables.CompositeDisposable

/** The map card of a task routed with HERE: its route on a HERE map. */
class HereMapHolder(view: View) : TaskHolder(view) {

    val hereMapView: MapView = view.findViewById(R.id.task_list_item_here_map)

    /** Work tied to the bound row; cleared when the row is recycled. */
    val disposables = CompositeDisposable()

    fun bindMap(context: Context, task: Task, config: MarkerState?) {
        hereMapView.visibility = View.VISIBLE
        itemView.findViewById<View>(R.id.task_list_item_google_map).visibility = View.GONE
        HereMapController(context, task, config) { map ->
            hereMapView.setMap(map)
            hereMapView.onResume()
        }
    }
}
