package app.core.common.list

import android.view.View
import androidx.annotation.LayoutRes

/**
 * One row of a [DisplayableAdapter]: its layout and how it fills that layout.
 */
interface Displayable {

    @get:LayoutRes
    val layoutId: Int

    fun bind(view: View)
}
