// Stand-in for the HERE Android SDK 3.x (com.here.android.mpa), which no public registry serves.
package com.here.android.mpa.odml

/**
 * One entry of the offline map catalogue: a country, or the root that holds the countries.
 * [size] is in kilobytes.
 */
class MapPackage(
    val id: Int,
    val title: String,
    val size: Long,
    val installationState: InstallationState,
    val children: List<MapPackage>
) {
    enum class InstallationState { INSTALLED, NOT_INSTALLED }
}
