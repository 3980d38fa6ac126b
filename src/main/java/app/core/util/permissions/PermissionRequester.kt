package app.core.util.permissions

import androidx.fragment.app.FragmentActivity

/**
 * The activity that asks the driver for permissions.
 */
class PermissionRequester(val fragmentActivity: FragmentActivity)
