/*
 * A list row for one language: bind writes its name, checks the radio button when active is true,
 * and a tap anywhere on the row calls onClick.
 */
package app.core.ui.settings.language

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import apk.drivers.R
import app.core.common.list.Displayable
import app.core.common.model.Language

/**
 * A language row, marked when it is the chosen one; tapping it chooses it.
 */
class LanguageViewDisplayable(
    private val language: Language,
    private val active: Boolean,
    private val onClick: () -> Unit
) : Displayable {

    override val layoutId: Int = R.layout.item_language

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.item_language_name).text = language.name
        view.findViewById<RadioButton>(R.id.item_language_check).isChecked = active
        view.setOnClickListener { onClick() }
    }
}
