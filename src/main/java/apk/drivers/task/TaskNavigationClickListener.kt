package apk.drivers.task

import android.view.View
import androidx.fragment.app.FragmentActivity
import apk.drivers.R
import com.google.android.material.bottomnavigation.BottomNavigationView

/** Selects the main screen's bottom navigation item at [index] (0 = the task list). */
class TaskNavigationClickListener(private val index: Int, private val activity: FragmentActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation_bar_view)
        navigation.selectedItemId = navigation.menu.getItem(index).itemId
    }
}
