/*
 * Keeps one immutable ViewState in LiveData and turns each ViewAction into a copied state with one
 * field changed. Signing actions set the signed flag, the saved bitmap or the completion flag. A
 * failure becomes either an offline event or an unexpected-error event. Success emits a close
 * event.
 */
package apk.drivers.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.attachment.domain.usecase.SendAttachmentsUseCase
import app.core.util.SimpleEvent
import app.core.util.ErrorUtils
import app.core.task.usecase.CompleteWaypointUseCase
import io.reactivex.disposables.CompositeDisposable

class TaskCompletionViewModel(
  val completeWaypointUseCase: CompleteWaypointUseCase,
  val sendAttachmentsUseCase: SendAttachmentsUseCase
) : ViewModel() {

  sealed class ViewAction {
    object SignatureDrawn : ViewAction()
    object TaskCompleteSuccess : ViewAction()
    data class TaskCompleteFailure(val throwable: Throwable) : ViewAction()
    data class SaveSignatureBitmap(val bitmap: Bitmap) : ViewAction()
    data class SetIsUserSigned(val isSigned: Boolean) : ViewAction()
  }

  data class ViewState(
    val isUserAddedSign : Boolean = false,
    val savedSignatureBitmap : Bitmap? = null,
    val isTaskComplete: Boolean = false,
    val showUnexpectedError: SimpleEvent? = null,
    val showOfflineNetworkRequestError: SimpleEvent? = null,
    val closeFragment: SimpleEvent? = null
  )

  private val disposables = CompositeDisposable()

  /** Work started by the screen, ended with the view model. */
  val compositeDisposable: CompositeDisposable
    get() = disposables

  /**
   * Starts from a default ViewState, so the non-null assertions in handleAction hold. handleAction
   * uses setValue, so it must run on the main thread.
   */
  val state = MutableLiveData(ViewState())

  //region Lifecycle callbacks

  override fun onCleared() {
    // clear() disposes the subscriptions added through compositeDisposable but leaves the
    // container usable.
    disposables.clear()
  }

  //endregion

  fun handleAction(viewAction: ViewAction) {
    // Fields that are not copied carry over. For example, SaveSignatureBitmap followed by
    // SetIsUserSigned(true) keeps both the bitmap and the flag.
    when (viewAction) {
      is ViewAction.SetIsUserSigned -> state.setValue(
        state.value!!.copy(isUserAddedSign = viewAction.isSigned))
      is ViewAction.SaveSignatureBitmap -> state.value = state.value!!.copy(savedSignatureBitmap = viewAction.bitmap)


      is ViewAction.SignatureDrawn -> state.value = state.value!!.copy(isTaskComplete = true)
      is ViewAction.TaskCompleteFailure -> {
        // An offline error gets its own event, separate from the generic error.
        if (ErrorUtils.isOfflineError(viewAction.throwable)) {
          state.value = state.value!!.copy(showOfflineNetworkRequestError = SimpleEvent())
        } else {
          state.value = state.value!!.copy(showUnexpectedError = SimpleEvent())
        }
      }
      is ViewAction.TaskCompleteSuccess -> {
        state.value = state.value!!.copy(closeFragment = SimpleEvent())
      }
    }
  }
}
