/*
 * A list item for PlaceHolderView: the library inflates eco_param_view, fills the @View fields,
 * then calls onResolved, which copies name and value into the two text views; ecoIcon is bound but
 * never set.
 */
package apk.drivers.view.eco.holder

import android.widget.ImageView
import android.widget.TextView
import apk.drivers.R
import app.main.ui.list.item.Resolvable
import com.mindorks.placeholderview.annotations.Layout
import com.mindorks.placeholderview.annotations.Resolve
import com.mindorks.placeholderview.annotations.View

@Layout(R.layout.eco_param_view)
class EcoParam(val name: String, val value: String): Resolvable {

    @Resolve
    fun onResolved() {
        tvEcoName.text = name
        tvEcoValue.text = value
    }

    @View(R.id.tv_eco_name)
    lateinit var tvEcoName: TextView

    @View(R.id.tv_eco_info)
    lateinit var tvEcoValue: TextView

    @View(R.id.eco_param_ic)
    lateinit var ecoIcon: ImageView
}
