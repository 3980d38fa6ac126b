package app.shared.task

import android.graphics.Bitmap
import apk.drivers.domain.models.waypointcomplete.WaypointCompleteRequest
import apk.drivers.viewmodel.TaskCompletionViewModel
import apk.drivers.viewmodel.TaskCompletionViewModel.ViewAction
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.joda.time.DateTime
import java.util.concurrent.Callable

/**
 * Records a completion: the signature (when drawn) is uploaded, then the waypoint is marked
 * visited at [visitedAt]. The signature goes first so that a failed upload leaves the waypoint
 * open for another try.
 */
class RecordCompletionSource(
    private val viewModel: TaskCompletionViewModel,
    private val signature: Bitmap?,
    private val taskId: Long,
    private val locationId: Long,
    private val visitedAt: DateTime
) : Callable<CompletableSource> {

    override fun call(): CompletableSource =
        (signature?.let { viewModel.sendAttachmentsUseCase(it) } ?: Completable.complete())
            .andThen(viewModel.completeWaypointUseCase(taskId, locationId, WaypointCompleteRequest(visitedAt)))
}

/** The completion is recorded: on to the completion screen. */
class RecordCompletionCompleteAction(private val viewModel: TaskCompletionViewModel) : Action {
    override fun run() = viewModel.handleAction(ViewAction.SignatureDrawn)
}

class RecordCompletionErrorConsumer(private val viewModel: TaskCompletionViewModel) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) = viewModel.handleAction(ViewAction.TaskCompleteFailure(throwable))
}
