/*
 * Builds the main settings screen, wiring each row to a navigation action or to log out, and shows
 * the stored night mode as a subtitle. All rows are looked up in onViewCreated, so the listeners
 * belong to the current view and are set again each time the view is recreated.
 */
package apk.drivers.view.settings

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import apk.drivers.MainActivity
import apk.drivers.R
import apk.drivers.navigation.preference.NavigationPrefs
import apk.drivers.utils.view.SettingsItem
import app.core.ui.settings.SettingsBaseFragment
import javax.inject.Inject
import androidx.navigation.fragment.findNavController

class SettingsFragment : SettingsBaseFragment() {
    /**
     * Read in onViewCreated for the night-mode subtitle, so it must be injected before the view is
     * created or the lateinit access throws.
     */
    @Inject
    lateinit var navigationPrefs: NavigationPrefs

    @LayoutRes
    private var layoutId: Int = R.layout.fragment_settings

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SettingsItem>(R.id.settings_manage_maps).also {
            it.setOnClickListener {
                findNavController().navigate(R.id.action_navigate_to_maps_download, Bundle(), null)
            }
        }
        view.findViewById<SettingsItem>(R.id.settings_night_mode).also {
            it.setOnClickListener {
                findNavController().navigate(R.id.action_navigate_to_night_mode, Bundle(), null)
            }
        }
        view.findViewById<SettingsItem>(R.id.settings_language).also {
            it.setOnClickListener {
                findNavController().navigate(R.id.action_navigate_to_language, Bundle(), null)
            }
        }
        view.findViewById<SettingsItem>(R.id.settings_voice_guidance).also {
            it.setOnClickListener {
                findNavController().navigate(R.id.action_navigate_to_voice_guidance, Bundle(), null)
            }
        }

        view.findViewById<SettingsItem>(R.id.settings_log_out).also { tv ->
            tv.setOnClickListener { (requireActivity() as MainActivity).logOut() }
        }
        // Same row as the night-mode listener above; the subtitle comes from the stored mode's
        // string resource and is read once per view creation.
        view.findViewById<SettingsItem>(R.id.settings_night_mode).also {
            val nightMode = navigationPrefs.nightMode
            it.setSubtitle(nightMode.resId)
        }
    }


}
