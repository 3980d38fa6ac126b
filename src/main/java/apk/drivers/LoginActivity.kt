/*
 * Hosts the login navigation graph in an activity that can be locked to portrait, and whose back
 * press walks the navigation back stack before closing.
 */
package apk.drivers

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import app.core.SimpleBaseActivity

class LoginActivity : SimpleBaseActivity() {

    /**
     * Resolved lazily, so the fragment is looked up only after setContentView has inflated the
     * container.
     */
    private val navHostFragmentLazy = lazy { supportFragmentManager.findFragmentById(R.id.frag_container) as NavHostFragment }

    override fun onBackPressed() {
        with(navHostFragmentLazy.value) {
            // Finishes only when navController.popBackStack() returns false.
            if (!navController.popBackStack()) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The portrait lock follows the lockToPortrait boolean resource and is set before the
        // layout is inflated.
        if (resources.getBoolean(R.bool.lockToPortrait)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_login)
    }
}
