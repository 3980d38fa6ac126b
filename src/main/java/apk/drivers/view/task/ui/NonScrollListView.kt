package apk.drivers.view.task.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListView

/**
 * ListView that measures itself to the full height of its content instead of scrolling on its own.
 */
class NonScrollListView(context: Context, attrs: AttributeSet): ListView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The top two MeasureSpec bits carry the mode, so MAX_VALUE shr 2 is the largest size
        // AT_MOST can hold.
        val expandSpec = View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
        val params = layoutParams
        params.height = measuredHeight
    }
}
