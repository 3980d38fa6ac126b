package shared.drivers.navigation

import android.content.DialogInterface
import apk.drivers.domain.models.task.Waypoint
import apk.drivers.navigation.HereNavigationFragment

/**
 * The driver confirmed being at [waypoint]: the visit is recorded.
 */
class ArrivalConfirmListener(
    private val fragment: HereNavigationFragment,
    private val waypoint: Waypoint
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = fragment.viewModel.completeWaypoint(waypoint)
}
