/*
 * Header layout that keeps child lookups by id in a lazily created map, so repeated calls, such as
 * those TaskHeaderBehavior makes on every scroll step, skip findViewById.
 */
package apk.drivers.view.task.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

class TaskHeaderView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) viewCache = hashMapOf()
        var found = viewCache?.get(id)
        if (found == null) {
            found = findViewById(id)
            viewCache?.set(id, found)
        }
        return found
    }
}
