/*
 * Moves and shapes a TaskHeaderView as the AppBarLayout it depends on collapses. On each change,
 * it turns the app bar's offset into a fraction of its scroll range and places the header
 * vertically from that fraction. In the second half of the collapse it shifts the header's
 * task-context block to the right, and it hides the header when the bar is fully collapsed. Margin
 * fields are read from dimension resources on first use and kept across calls. headerHidden
 * remembers the last visibility set, so visibility changes only on transitions.
 */
package apk.drivers.view.task.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import apk.drivers.R
import com.google.android.material.appbar.AppBarLayout

class TaskHeaderBehavior constructor(val mContext: Context, set: AttributeSet?) : CoordinatorLayout.Behavior<View>() {
    private var startMarginLeft: Int = 0
    private var endMarginLeft: Int = 0
    private var endMarginRight: Int = 0
    private var startMarginBottom: Int = 0
    private var headerHidden: Boolean = false

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        val headerView = (child as TaskHeaderView)
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        val headerView = (child as TaskHeaderView)
        // A field still at 0 counts as not yet loaded, so a dimension that resolves to 0 is read
        // again on every call.
        if (startMarginLeft == 0) startMarginLeft = mContext.resources.getDimensionPixelOffset(R.dimen.header_view_start_margin_left)
        if (endMarginLeft == 0) endMarginLeft = mContext.resources.getDimensionPixelOffset(R.dimen.header_view_end_margin_left)
        if (startMarginBottom == 0) startMarginBottom = mContext.resources.getDimensionPixelOffset(R.dimen.header_view_start_margin_bottom)
        if (endMarginRight == 0) endMarginRight = mContext.resources.getDimensionPixelOffset(R.dimen.header_view_end_margin_right)


        val appBarLayout = dependency as AppBarLayout
        val scrollAmount: Int = appBarLayout.totalScrollRange
        // Example: a range of 200 with y at -150 gives a fraction of 0.75, and y at -200 gives 1,
        // fully collapsed.
        val scrollFraction: Float = Math.abs(dependency.getY()).toFloat() / scrollAmount
        val dependencyHeightSum = dependency.getHeight().toFloat() + dependency.getY()
        // floor Y coordinate of app bar layout (visually)

        val toolbarHeight = run {
            val tv = TypedValue()
            // Falls back to 0 when the theme does not resolve the action bar size attribute.
            if (mContext.theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
                TypedValue.complexToDimensionPixelSize(tv.data, mContext.resources.displayMetrics)
            } else 0
        }
        var finalY = dependencyHeightSum - headerView.height


        // as long as we scroll down header will scroll down as well with given multiplexer

        finalY = finalY - (toolbarHeight - headerView.height) * scrollFraction/* multiplexer */ / 2 - (1f - scrollFraction) * startMarginBottom
        // not on the scrolling we start with bottom margin to have start item at bottom on the start

        val lp = headerView.layoutParams as CoordinatorLayout.LayoutParams

        // on half scrolling with AppBarLayout header context needs to be aligned to left (and it
        // should have appropriate margins
        if (Math.abs(dependency.getY()) >= scrollAmount/2) {
            // With a range of 200 and y at -150, rest is (150 - 100) / 100 = 0.5, so leftMargin
            // becomes half the end margin plus the start margin.
            val rest = (Math.abs(dependency.getY()) - (scrollAmount/2)) / Math.abs(scrollAmount/2)
            val headerContext = headerView.findCachedViewById(R.id.rl_task_context) as RelativeLayout
            val rp = headerContext.layoutParams as RelativeLayout.LayoutParams
            rp.leftMargin = (rest * headerView.context.resources.getDimensionPixelOffset(R.dimen.header_view_end_margin_left)).toInt()  + headerView.context.resources.getDimensionPixelOffset(R.dimen.header_view_start_margin_left)
            (headerView.findCachedViewById(R.id.rl_task_context) as RelativeLayout).layoutParams = rp

        } else {
            lp.leftMargin = 0
        }
        lp.rightMargin = endMarginRight
        headerView.layoutParams = lp

        headerView.y = finalY

        // The comparison with exactly 1f means the header hides only at full collapse and comes
        // back as soon as the app bar opens at all.
        if (headerHidden && scrollFraction < 1) {
            headerView.visibility = View.VISIBLE
            headerHidden = false
        } else if (!headerHidden && scrollFraction == 1f) {
            headerView.visibility = View.GONE
            headerHidden = true
        }



        // Returning true tells CoordinatorLayout that the child's position changed.
        return true
    }
}
