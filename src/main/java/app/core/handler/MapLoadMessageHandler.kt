package app.core.handler

import apk.drivers.viewmodel.MainViewModel
import app.core.map.message.MapLoadMessage
import app.core.util.Event
import io.reactivex.functions.Consumer

/**
 * Puts a map service message into the main screen's state.
 */
class MapLoadMessageHandler(private val viewModel: MainViewModel) : Consumer<MapLoadMessage> {
    override fun accept(message: MapLoadMessage) {
        viewModel.viewStateLiveData.value =
            viewModel.viewStateLiveData.value!!.copy(mapLoadMessage = Event(message))
    }
}
