/*
 * Sets the spinner's colours from a single colour resource through the shared applyColorScheme
 * helper.
 */
package util.android.view.ext

import androidx.annotation.ColorRes
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import common.ui.view.extensions.applyColorScheme

fun SwipeRefreshLayout.setRefreshColor(@ColorRes color: Int) = applyColorScheme(color)
