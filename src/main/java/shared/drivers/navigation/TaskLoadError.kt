package shared.drivers.navigation

import apk.drivers.navigation.HereNavigationViewModel
import apk.drivers.navigation.HereNavigationViewModel.NavigationEvent
import apk.drivers.task.TaskResponse
import io.reactivex.functions.Consumer

/**
 * The navigated task could not be loaded, so there is nothing to route: the routing error shows.
 */
class TaskLoadError(private val viewModel: HereNavigationViewModel) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        viewModel.taskResult = TaskResponse.Error(error.toString())
        viewModel.dispatch(NavigationEvent.ReceivedCoreRouteStateError(error))
    }
}
