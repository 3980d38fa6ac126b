package apk.drivers.utils.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import apk.drivers.R


/**
 * Settings Item with a title and a layout when clicked. 
 * 
 * @param context The activity context calling this Settings Item.
 * @param attrs The attributes of the Settings Item.
 */
class SettingsItem(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs, 0) {


    init {
        // Inflate the layout of the custom Settings Item
        inflate(context, R.layout.item_settings, this)

        // The typed array must be recycled once read; the finally block does this on every path.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SettingsItem,
            0,
            0
        )

        // Set the attributes
        try {
            var title = typedArray.getResourceId(
                1,
                0
            )
            // Index 0 is the subtitle and index 1 the title, following the order in
            // R.styleable.SettingsItem.
            var subtitle = typedArray.getResourceId(
                0,
                0
            )

            if (title != 0) findViewById<TextView>(R.id.item_settings_title).setText(title)
            // Without a subtitle the view is GONE, so it takes no space; setSubtitle makes it
            // visible again.
            if (subtitle != 0) findViewById<TextView>(R.id.item_settings_subtitle).setText(subtitle)
            else findViewById<TextView>(R.id.item_settings_subtitle).visibility = View.GONE
        } finally {
            // Give back a previously retrieved StyledAttributes.
            typedArray.recycle()
        }
    }

    /**
     * Update the Settings Item subtitle.
     * 
     * @param subtitle The label to set to the Settings Item.
     * @return void
     */
    fun setSubtitle(subtitle: Int) {
        // Visibility is restored first because init hides the subtitle when XML gave none.
        // subtitle must be a string resource id.
        findViewById<TextView>(R.id.item_settings_subtitle).visibility = View.VISIBLE
        findViewById<TextView>(R.id.item_settings_subtitle).setText(subtitle)
    }
}
