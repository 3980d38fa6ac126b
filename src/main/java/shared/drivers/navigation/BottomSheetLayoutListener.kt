package shared.drivers.navigation

import android.view.View
import android.view.ViewTreeObserver
import apk.drivers.R
import apk.drivers.navigation.HereNavigationFragment

/**
 * When a layout changes the bottom sheet's header (its height, or the arrival panel shown in it),
 * sizes the sheet to the header; while the arrival panel shows, the sheet stays collapsed on it.
 */
class BottomSheetLayoutListener(
    private val bottomSheet: View,
    private val fragment: HereNavigationFragment
) : ViewTreeObserver.OnGlobalLayoutListener {

    private var applied: Pair<Int, Boolean>? = null

    override fun onGlobalLayout() {
        if (fragment.view == null) return
        val header = bottomSheet.findViewById<View>(R.id.nav_bottom_sheet_header)
        val hidden = bottomSheet.findViewById<View>(R.id.nav_arrived).visibility != View.VISIBLE
        if (applied == header.height to hidden) return
        applied = header.height to hidden
        fragment.updateBottomSheet(header, hidden)
    }
}
