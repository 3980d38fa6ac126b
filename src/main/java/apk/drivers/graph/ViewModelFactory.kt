package apk.drivers.graph

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Builds each view model with its constructor arguments from the graph; a SavedStateHandle holds
 * the screen's arguments.
 */
class ViewModelFactory(
    private val graph: AppGraph,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
        graph.create(modelClass, handle)
}
