/*
 * An animation that moves a view's width from the width it had at construction to targetWidth.
 */
package apk.drivers.view.communication.animation

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Changes a view's width from its current width to [targetWidth].
 */
class ResizeAnimation(private val view: View, private val targetWidth: Int) : Animation() {

    /**
     * Read once, when the animation is created: a view not yet laid out starts from 0.
     */
    private val startWidth = view.width

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // From 100 to 300 at interpolated time 0.5, the width becomes 200.
        view.layoutParams.width = (startWidth + (targetWidth - startWidth) * interpolatedTime).toInt()
        view.requestLayout()
    }

    override fun willChangeBounds(): Boolean = true
}
