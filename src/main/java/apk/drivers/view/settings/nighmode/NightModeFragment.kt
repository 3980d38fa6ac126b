/*
 * Settings screen for picking the night mode. Each radio button click hands its mode to
 * NightModeViewModel, which saves it to preferences. The observed view state checks the button
 * that matches the saved mode. The view state is filled only once, from the read in the view
 * model's init, so later clicks do not come back through the observer.
 */
package apk.drivers.view.settings.nighmode

import android.os.Bundle
import android.view.View
import android.widget.RadioButton

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import apk.drivers.R
import apk.drivers.navigation.model.NightMode
import apk.drivers.utils.view.DriverToolbar

import app.core.ui.common.BaseFragment

class NightModeFragment : BaseFragment(R.layout.fragment_night_mode) {

    private val viewModel: NightModeViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar back action pops the navigation back stack instead of finishing the
        // activity.
        requireView().findViewById<DriverToolbar>(R.id.night_mode_toolbar).setBackClickListener {
            findNavController().popBackStack()
        }
        requireView().findViewById<RadioButton>(R.id.night_mode_automatic).setOnClickListener {
            viewModel.setNightMode(NightMode.Automatic)
        }
        requireView().findViewById<RadioButton>(R.id.night_mode_on).setOnClickListener {
            viewModel.setNightMode(NightMode.On)
        }
        requireView().findViewById<RadioButton>(R.id.night_mode_off).setOnClickListener {
            viewModel.setNightMode(NightMode.Off)
        }
        // Before the posted initial value arrives, savedNightMode is null. It falls through to
        // else, which leaves the buttons as the layout set them.
        viewModel.viewState.observe(viewLifecycleOwner) { state ->
            when (state.savedNightMode?.peekContent()) {
                NightMode.Automatic -> requireView().findViewById<RadioButton>(R.id.night_mode_automatic).isChecked = true
                NightMode.On -> requireView().findViewById<RadioButton>(R.id.night_mode_on).isChecked = true
                NightMode.Off -> requireView().findViewById<RadioButton>(R.id.night_mode_off).isChecked = true
                else -> Unit
            }
        }
    }
}
