/*
 * Views of layout eco_fragment, looked up from an inflated view under the names the removed
 * kotlin-android-extensions plugin used to generate.
 */
package kotlinx.android.synthetic.main.eco_fragment.view

import android.view.View
import apk.drivers.R
import com.mindorks.placeholderview.PlaceHolderView

val View.eco_view: PlaceHolderView get() = findViewById(R.id.eco_view)
