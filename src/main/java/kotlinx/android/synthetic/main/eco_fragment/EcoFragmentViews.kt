/*
 * Views of layout eco_fragment, read by EcoFragment under the names the removed
 * kotlin-android-extensions plugin used to generate.
 */
package kotlinx.android.synthetic.main.eco_fragment

import androidx.fragment.app.Fragment
import apk.drivers.R
import apk.drivers.utils.view.DriverToolbar

val Fragment.eco_toolbar: DriverToolbar get() = requireView().findViewById(R.id.eco_toolbar)
