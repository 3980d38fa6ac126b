package app.core

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.core.common.LocaleManager

/**
 * Base of every activity: shows it in the language the driver chose.
 */
open class SimpleBaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.wrap(newBase))
    }
}
