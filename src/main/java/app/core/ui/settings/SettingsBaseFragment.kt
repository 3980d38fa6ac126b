package app.core.ui.settings

/**
 * Base of the settings menu.
 */
abstract class SettingsBaseFragment : apk.drivers.view.BaseFragment()
