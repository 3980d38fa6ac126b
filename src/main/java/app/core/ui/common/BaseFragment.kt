package app.core.ui.common

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import apk.drivers.graph.ViewModelFactory
import apk.drivers.graph.graph

/**
 * Base of every screen: view models come from the app's graph (with the screen's arguments as
 * their SavedStateHandle) and @Inject fields are filled from it.
 */
open class BaseFragment(@LayoutRes contentLayoutId: Int = 0) : Fragment(contentLayoutId) {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        context.graph.inject(this)
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        ViewModelFactory(requireContext().graph, this, arguments)
}
