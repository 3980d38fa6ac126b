/*
 * A list row showing one string resource as a heading; the layout's root view must be a TextView,
 * because bind casts it to one.
 */
package app.core.ui.settings

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import apk.drivers.R
import app.core.common.list.Displayable

/**
 * A heading row.
 */
class TitleDisplayable(@StringRes private val title: Int) : Displayable {

    override val layoutId: Int = R.layout.item_title

    override fun bind(view: View) = (view as TextView).setText(title)
}
