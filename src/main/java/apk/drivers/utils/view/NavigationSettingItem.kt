package apk.drivers.utils.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import apk.drivers.R

import com.google.android.material.switchmaterial.SwitchMaterial


/**
 * Settings Item with an icon, a title, a switch and its layout.
 * 
 * @param context The activity context calling this Settings Item.
 * @param attrs The attributes of the Settings Item.
 */
class NavigationSettingItem(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs, 0) {

    init {
        // Inflate the layout of the custom Settings Item
        inflate(context, R.layout.item_navigation_setting, this)

        // The typed array must be recycled once read; the finally block does this even if a lookup
        // throws.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.NavigationSettingItem,
            0,
            0
        )

        // Set the attributes
        try {
            // Indexes 1 and 0 are positions in R.styleable.NavigationSettingItem and must follow
            // that styleable's attribute order.
            var settingsTitle = typedArray.getResourceId(
                1,
                0
            )
            // This drawable, when present, replaces the icon image rather than setting any text.
            var icon = typedArray.getDrawable(
                0
            )

            // A zero id or a null drawable means the attribute was absent, so the inflated title
            // or icon is kept.
            if (settingsTitle != 0) findViewById<TextView>(R.id.navigation_setting_title).setText(settingsTitle)
            if (icon != null) findViewById<AppCompatImageView>(R.id.navigation_setting_icon).setImageDrawable(icon)
        } finally {
            // Give back a previously retrieved StyledAttributes.
            typedArray.recycle()
        }
    }

    /**
     * @return Boolean
     * 
     * Getter for the switch state.
     * 
     * @return The Boolean whether the switch is checked or not.
     */
    val isSwitchChecked: Boolean get() {
        var switch = findViewById<SwitchMaterial>(R.id.navigation_setting_switch)
        // The state is read from the switch on every call; this class keeps no copy of it.
        return switch.isChecked
    }
    
    /**
     * @return void
     * 
     * Set the item layout click listener.
     * 
     * @param function The function to execute when the item layout is clicked.
     */
    fun setItemClickListener(function: () -> Unit) {
        findViewById<ConstraintLayout>(R.id.navigation_setting_layout).apply {
            // The listener goes on the row layout, so taps on the row trigger it. Each call
            // replaces any earlier listener.
            setOnClickListener(ItemClickListener(function))
        }
    }

    /**
     * @return void
     * 
     * Set the switch state.
     * 
     * @param checked The Boolean whether the switch is checked or not.
     */
    fun setChecked(checked: Boolean) {
        findViewById<SwitchMaterial>(R.id.navigation_setting_switch).apply {
            // Only the switch state changes here; the item click listener is not invoked.
            isChecked = checked
        }
    }

    /**
     * The switch state, read from and written to the switch.
     */
    var isChecked: Boolean
        get() = isSwitchChecked
        @JvmName("setCheckedState") set(checked) = setChecked(checked)

    /**
     * @return void
     * 
     * Set title text color given its id.
     * 
     * @param color the resource id color.
     */
    fun setTitleTextColor(color: Int) {
        findViewById<TextView>(R.id.navigation_setting_title).apply {
            // color must be a color resource id, not an ARGB value. ContextCompat.getColor
            // resolves it and throws Resources.NotFoundException for an unknown id.
            setTextColor(ContextCompat.getColor(this@NavigationSettingItem.context, color))
        }
    }

    /**
     * Custom implementation of View.OnClickListener to have
     * onClick method to the item layout.
     * 
     * @param action The function to execute when the item layout is clicked.
     */
    class ItemClickListener(private val action: () -> Unit) : OnClickListener {
        
        /**
         * @return void
         * 
         * Take the action function and invoke it to prompt the item layout.
         * 
         * @param view The view that is clicked.
         */
        override fun onClick(view: View?) {
            // The clicked view is ignored; the same action runs for any view.
            action()
        }
    }
}
