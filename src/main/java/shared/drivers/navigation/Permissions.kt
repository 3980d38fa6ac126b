package shared.drivers.navigation

import android.Manifest

/** What the navigation screen needs granted before it starts the map. */
val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
