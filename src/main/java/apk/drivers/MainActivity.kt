/*
 * Hosts the app's screens under a bottom bar and turns incoming intents into navigation. onCreate
 * connects the bar to the NavHostFragment's controller, starts following the view model's state
 * and reads the launch intent. onNewIntent reads intents that reach the activity while it is
 * running. render shows map-load messages as a snackbar and leaves for the login screen once the
 * state carries a logout.
 */
package apk.drivers

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import apk.drivers.viewmodel.MainViewModel
import app.core.BaseActivity
import app.core.map.message.MapLoadMessage
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar

/**
 * The main screen: tasks, chat and settings under a bottom navigation bar. A tapped push
 * notification opens what it is about.
 */
class MainActivity : BaseActivity() {

    private val viewModel: MainViewModel by viewModels()

    private val navigationBar: BottomNavigationView
        get() = findViewById(R.id.navigation_bar_view)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        navigationBar.setupWithNavController(getNavigationHost().navController)
        viewModel.viewStateLiveData.observe(this) { render(it) }
        // The launch intent is only read on a fresh start, so a recreated activity (after
        // rotation, for example) does not navigate to the same notification target again.
        if (savedInstanceState == null) openChange(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openChange(intent)
    }

    fun getNavigationHost(): NavHostFragment =
        supportFragmentManager.findFragmentById(R.id.main_nav_host) as NavHostFragment

    fun logOut() = viewModel.logOut()

    /** A chat message opens the chat; a task change opens that task, or the list when it is gone. */
    private fun openChange(intent: Intent) {
        // The change can come wrapped in the MAIN_ACTIVITY_BUNDLE bundle or sit directly on the
        // intent's extras; with neither, nothing happens.
        val extras = intent.getBundleExtra(MAIN_ACTIVITY_BUNDLE) ?: intent.extras ?: return
        // A missing or unknown event leaves the screen as it is. For "TASK", any taskId value that
        // is not a Long, including none at all, falls back to the task list.
        when (extras.getString(CHANGE_EVENT)) {
            "MESSAGE" -> navigationBar.selectedItemId = R.id.conversationsFragment
            "TASK" -> when (val taskId = extras.get(TASK_ID)) {
                is Long -> getNavigationHost().navController.navigate(R.id.taskDetailsFragment, bundleOf(TASK_ID to taskId))
                else -> navigationBar.selectedItemId = R.id.taskListFragment
            }
        }
    }

    private fun render(state: MainViewModel.ViewState) {
        // Only a message that getContentIfNotHandled hands back is shown; a null there shows
        // nothing.
        state.mapLoadMessage?.getContentIfNotHandled()?.let { message ->
            val text = when (message) {
                is MapLoadMessage.Info -> message.type.stringId
                is MapLoadMessage.Error -> message.error.stringId
            }
            // Anchoring to the navigation bar places the snackbar above the bar.
            Snackbar.make(findViewById(R.id.main_content), text, Snackbar.LENGTH_LONG).setAnchorView(navigationBar).show()
        }
        if (state.logout != null) {
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing keeps Back from returning to the main screen after logout.
            finish()
        }
    }

    /**
     * Keys for the intent extras; TASK_ID is also the argument name that taskDetailsFragment is
     * opened with.
     */
    companion object {
        const val MAIN_ACTIVITY_BUNDLE = "MAIN_ACTIVITY_BUNDLE"
        const val CHANGE_EVENT = "changeEvent"
        const val TASK_ID = "taskId"
    }
}
