/*
 * Views of layout task_details_fragment, read by TaskDetailsFragment under the names the removed
 * kotlin-android-extensions plugin used to generate.
 */
package kotlinx.android.synthetic.main.task_details_fragment

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import apk.drivers.R
import apk.drivers.view.task.ui.NonScrollListView
import com.google.android.material.appbar.AppBarLayout

/**
 * Each getter looks the view up again on every read through requireView, so it throws
 * IllegalStateException whenever the fragment has no view. Unlike the two nullable getters, the
 * non-null ones give a missing id no null case to check.
 */
val Fragment.toolbar_header_view: View get() = requireView().findViewById(R.id.toolbar_header_view)

/** Absent from some layout variants. */
val Fragment.float_header_view: View? get() = requireView().findViewById(R.id.float_header_view)

val Fragment.task_details_content: View get() = requireView().findViewById(R.id.task_details_content)

val Fragment.btn_confirm_task: Button get() = requireView().findViewById(R.id.btn_confirm_task)

val Fragment.lv_waypoints: NonScrollListView get() = requireView().findViewById(R.id.lv_waypoints)

val Fragment.rl_notes: View get() = requireView().findViewById(R.id.rl_notes)

val Fragment.tv_notes: TextView get() = requireView().findViewById(R.id.tv_notes)

/**
 * Both map containers are typed non-null, so every layout variant read through these getters needs
 * both ids.
 */
val Fragment.task_details_google_map: View get() = requireView().findViewById(R.id.task_details_google_map)

val Fragment.task_details_here_map: View get() = requireView().findViewById(R.id.task_details_here_map)

/**
 * Typed as ImageView so callers can set the icon without a cast.
 */
val Fragment.iv_back_nav_from_tasks: ImageView get() = requireView().findViewById(R.id.iv_back_nav_from_tasks)

val Fragment.iv_other_from_tasks: ImageView get() = requireView().findViewById(R.id.iv_other_from_tasks)

/** Absent from some layout variants. */
val Fragment.task_appbar: AppBarLayout? get() = requireView().findViewById(R.id.task_appbar)

/**
 * Typed as SwipeRefreshLayout so callers can set the refresh listener and refreshing state
 * directly.
 */
val Fragment.task_details_sr_layout: SwipeRefreshLayout get() = requireView().findViewById(R.id.task_details_sr_layout)
