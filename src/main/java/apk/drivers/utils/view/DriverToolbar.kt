package apk.drivers.utils.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import apk.drivers.R

import com.google.android.material.appbar.AppBarLayout


/**
 * Toolbar for the application containing a possible back button icon,
 * a possible title text and a possible other icon.
 * 
 * @param context context of the toolbar
 * @param attrs attributes of the toolbar
 */
class DriverToolbar(
    context: Context,
    attrs: AttributeSet?
) : AppBarLayout(context, attrs, 0) {

    init {
        // Inflate the layout
        inflate(context, R.layout.toolbar_driver, this)

        // The typed array must be recycled once read; the finally block does this even if a lookup
        // or findViewById throws.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.DriverToolbar,
            0,
            0
        )

        // Set the attributes
        try {
            // Indexes 0, 1 and 2 are positions within R.styleable.DriverToolbar, not resource ids,
            // and must follow that styleable's attribute order.
            var hasBackButton = typedArray.getBoolean(
                0,
                false
            )
            // An absent title yields 0, which leaves the inflated title text unchanged.
            var title = typedArray.getResourceId(
                2,
                0
            )
            var hasOtherButton = typedArray.getBoolean(
                1,
                false
            )

            // Set the title
            if (title != 0) {
                findViewById<TextView>(R.id.toolbar_title).setText(title)
            }

            // Set the back button visibility
            findViewById<ImageView>(R.id.toolbar_back_button).visibility = if (hasBackButton) View.VISIBLE else View.GONE

            // Set the other button visibility
            var otherButton = findViewById<ImageView>(R.id.toolbar_other)
            // Visibility is set on both paths, so the layout's own default for this button never
            // applies.
            if (hasOtherButton) {
                otherButton.visibility = View.VISIBLE
            } else {
                otherButton.visibility = View.GONE
            }
        } finally {
            // Give back a previously retrieved StyledAttributes.
            typedArray.recycle()
        }
    }

    /**
     * @return void
     * 
     * Semantic method to allow different onClick listeners to the back button.
     * 
     * @param function the function to be called when the back button is clicked
     */
    fun setBackClickListener(function: () -> Unit) {
        findViewById<ImageView>(R.id.toolbar_back_button).apply {
            // Each call replaces the previous listener, so only the latest function runs.
            setOnClickListener(BackClickListener(function))
        }
    }

    /**
     * Custom implementation of View.OnClickListener to attach
     * onClick actions to the back button.
     * 
     * @param action the function to be called when the back button is clicked
     */
    class BackClickListener(private val action: () -> Unit) : OnClickListener {

        /**
         * @return void
         * 
         * When a view is clicked, the action will be executed.
         * 
         * @param view the view that is clicked
         */
        override fun onClick(view: View?) {
            // The clicked view is ignored; the action runs the same for any view this listener is
            // attached to.
            action()
        }
    }
}
