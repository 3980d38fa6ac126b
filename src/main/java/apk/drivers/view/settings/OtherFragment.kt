/*
 * Shows the Other settings screen: its toolbar back button pops this fragment's back stack, and
 * the eco driving row opens the eco driving screen.
 */
package apk.drivers.view.settings

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.LayoutRes
import apk.drivers.MainActivity
import apk.drivers.R
import apk.drivers.utils.view.DriverToolbar
import apk.drivers.view.BaseFragment
import androidx.navigation.fragment.findNavController

class OtherFragment : BaseFragment() {
    @LayoutRes
    private var layoutId: Int = R.layout.fragment_other

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<DriverToolbar>(R.id.other_toolbar).also {
            it.setBackClickListener {
                findNavController().popBackStack()
            }
        }
        // Navigates through the activity's navigation host rather than this fragment's own
        // controller; the cast throws if the fragment is hosted by an activity other than
        // MainActivity.
        view.findViewById<RelativeLayout>(R.id.other_eco_driving_button).also{

           it.setOnClickListener {
               (requireActivity() as MainActivity).getNavigationHost().navController.navigate(R.id.ecoDrivingFragment, null, null)
            }
        }
    }
}
