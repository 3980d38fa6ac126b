/*
 * Views of layout fragment_maps_download, read by MapsDownloadFragment under the names the removed
 * kotlin-android-extensions plugin used to generate.
 */
package kotlinx.android.synthetic.main.fragment_maps_download

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import apk.drivers.R
import apk.drivers.utils.view.DriverToolbar

/**
 * Each getter calls requireView and findViewById on every read, so it throws IllegalStateException
 * when the fragment has no view, before onCreateView or after onDestroyView, and repeats the
 * lookup each time.
 */
val Fragment.maps_download_list: RecyclerView get() = requireView().findViewById(R.id.maps_download_list)

val Fragment.maps_download_toolbar: DriverToolbar get() = requireView().findViewById(R.id.maps_download_toolbar)

val Fragment.maps_download_loading: View get() = requireView().findViewById(R.id.maps_download_loading)

val Fragment.maps_download_update_layout: View get() = requireView().findViewById(R.id.maps_download_update_layout)

/**
 * Typed as TextView so callers can set its text directly.
 */
val Fragment.maps_download_update_button: TextView get() = requireView().findViewById(R.id.maps_download_update_button)

val Fragment.maps_download_update_progress: View get() = requireView().findViewById(R.id.maps_download_update_progress)

val Fragment.maps_download_update_text: TextView get() = requireView().findViewById(R.id.maps_download_update_text)

/**
 * Typed as plain View, so callers can change its visibility but not its text without a cast.
 */
val Fragment.maps_download_wifi_text: View get() = requireView().findViewById(R.id.maps_download_wifi_text)
