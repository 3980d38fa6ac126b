/*
 * Reports the soft keyboard by comparing the height offered in each measure pass with the height
 * of the last layout. It calls the optional listener before normal measuring.
 */
package apk.drivers.view.communication.component

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * LinearLayout with keyboard awareness
 */
class KeyboardSensitiveLinearLayout(context: Context?, attrs: AttributeSet?) :
        LinearLayout(context, attrs) {

    var keyboardListener: KeyboardListener? = null
        get() = field
        set(value) {
            field = value
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val newHeight = MeasureSpec.getSize(heightMeasureSpec)
        // A layout squeezed below its current height means the soft keyboard opened
        if (height != newHeight) {
            // Before the first layout height is 0, so the first measure reports false. A drop from
            // 1800 to 1100 reports true, and the reverse reports false.
            keyboardListener?.onKeyboardVisibilityChanged((height > newHeight))
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    interface KeyboardListener {
        fun onKeyboardVisibilityChanged(visible: Boolean)
    }
}
