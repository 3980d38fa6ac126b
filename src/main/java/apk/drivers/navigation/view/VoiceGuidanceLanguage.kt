/*
 * A settings row that inflates its own layout, reads an enabled flag from its XML attributes and
 * switches between two looks. When enabled it shows the theme's selectable item background and
 * full opacity. When disabled it has no background, and its icon and both texts drop to 40%
 * opacity. applyEnabledState can be called again later to change the look, and setLanguageText
 * fills the current-language text.
 */
package apk.drivers.navigation.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import apk.drivers.R
import app.core.common.model.Language

class VoiceGuidanceLanguage : ConstraintLayout {

    constructor(
            context: Context, attributeSet: AttributeSet?
    ) : super(context, attributeSet, 0) {

        View.inflate(context, R.layout.navigation_setting_voice_language, this)

        // Index 0 is the first attribute of the VoiceGuidanceLanguage styleable. When the
        // attribute is missing it reads as false, so the row starts disabled.
        val enabledAttribute = context.theme.obtainStyledAttributes(attributeSet, R.styleable.VoiceGuidanceLanguage, 0, 0)

        try {
            this.applyEnabledState(
                    enabledAttribute.getBoolean(0, false)
            )
        } catch (e : Exception) {
            e.printStackTrace()
        } finally {
            // Recycling in finally returns the TypedArray even if applying the state throws.
            enabledAttribute.recycle()
        }
    }

    fun applyEnabledState(enabled : Boolean) {

        this.isEnabled = enabled

        if (this.isEnabled) {

            val outValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            this.setBackgroundResource(outValue.resourceId)

            findViewById<ImageView>(R.id.iv_navigation_setting_voice_language)
                    .alpha = 1.0f

            findViewById<TextView>(R.id.txt_navigation_setting_language_title)
                    .alpha = 1.0f
            findViewById<TextView>(R.id.txt_navigation_setting_current_language)
                    .alpha = 1.0f
        } else {
            // Clearing the background removes the touch feedback that the enabled branch sets.
            this.background = null

            findViewById<ImageView>(R.id.iv_navigation_setting_voice_language)
                    .alpha = 0.4f

            findViewById<TextView>(R.id.txt_navigation_setting_language_title)
                    .alpha = 0.4f
            findViewById<TextView>(R.id.txt_navigation_setting_current_language)
                    .alpha = 0.4f
        }
    }

    /**
     * Shows the language's name property as it stands.
     */
    fun setLanguageText(language : Language) {
        findViewById<TextView>(R.id.txt_navigation_setting_current_language)
                .text = language.name
    }
}
