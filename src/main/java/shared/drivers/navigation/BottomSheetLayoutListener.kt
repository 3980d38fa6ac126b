package shared.drivers.navigation

import android.view.View
import android.view.ViewTreeObserver
import apk.drivers.R
import apk.drivers.navigation.HereNavigationFragment

/**
 * After each layout, sizes the bottom sheet to its header; while the arrival panel shows, the
 * sheet stays collapsed on it.
 */
class BottomSheetLayoutListener(
    private val bottomSheet: View,
    private val fragment: HereNavigationFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (fragment.view == null) return
        val arrived = bottomSheet.findViewById<View>(R.id.nav_arrived)
        fragment.updateBottomSheet(bottomSheet.findViewById(R.id.nav_bottom_sheet_header), arrived.visibility != View.VISIBLE)
    }
}
