package apk.drivers.utils.view

import android.view.View
import android.view.ViewGroup

/**
 * Sets the view's bottom margin in pixels; an unchanged margin asks for no new layout.
 */
fun View.setBottomMargin(px: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    if (params.bottomMargin != px) {
        params.bottomMargin = px
        layoutParams = params
    }
}
