package app.core

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import apk.drivers.graph.ViewModelFactory
import apk.drivers.graph.graph

/**
 * An activity whose view models and @Inject fields come from the app's graph.
 */
open class BaseActivity : SimpleBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        graph.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        ViewModelFactory(graph, this, intent?.extras)
}
