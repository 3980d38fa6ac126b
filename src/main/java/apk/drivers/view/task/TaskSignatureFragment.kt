/*
 * Lets a driver sign to confirm a task, showing the task's title, arrival, distance and time taken
 * from the fragment arguments. On non-tablet screens the activity is held in portrait while this
 * screen is resumed, and each exit path shown calls unlockOrientation before navigating. The
 * confirm button reads the signature pad and runs RecordCompletionSource off the main thread,
 * passing its result to the view model's completion and error handlers. The view model's state
 * LiveData drives the screen through applyState, which hides the toolbar, shows snackbars and
 * navigates. The back arrow, the cancel button and the hardware back key can all send
 * TaskCompleteSuccess to the view model.
 */
package apk.drivers.view.task

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import apk.drivers.R
import apk.drivers.viewmodel.TaskCompletionViewModel
import apk.drivers.viewmodel.TaskCompletionViewModel.ViewAction.TaskCompleteSuccess

import app.shared.task.RecordCompletionCompleteAction
import app.shared.task.RecordCompletionErrorConsumer
import app.shared.task.RecordCompletionSource
import app.core.ui.BaseFragment
import app.shared.ui.common.TaskSignatureListener

import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.android.material.snackbar.Snackbar

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import org.joda.time.DateTime

class TaskSignatureFragment : BaseFragment() {
    private val viewModel: TaskCompletionViewModel by viewModels()
    /**
     * Each argument is read lazily on first use, so a missing key or a value of the wrong type
     * throws IllegalArgumentException named after the key only when onViewCreated or a listener
     * first reads it.
     */
    private val taskTitle: String by lazy { arguments?.get("taskTitle") as? String ?: throw IllegalArgumentException("taskTitle") }
    private val taskId: Long by lazy { arguments?.get("taskId") as? Long ?: throw IllegalArgumentException("taskId") }
    private val distance: String by lazy { arguments?.get("distance") as? String ?: throw IllegalArgumentException("distance") }
    private val time: String by lazy { arguments?.get("time") as? String ?: throw IllegalArgumentException("time") }
    private val arrival: String by lazy { arguments?.get("arrival") as? String ?: throw IllegalArgumentException("arrival") }
    private val locationId: Long by lazy { arguments?.get("locationId") as? Long ?: throw IllegalArgumentException("locationId") }
    /**
     * Chooses what the back arrow does: true pops straight back to hereNavigationFragment, false
     * goes through the view model.
     */
    private val closeAllFragmentsOnNavBack: Boolean by lazy { arguments?.get("closeAllFragmentsOnNavBack") as? Boolean ?: throw IllegalArgumentException("closeAllFragmentsOnNavBack") }

    override val layoutId = R.layout.task_signature_fragment

    // Large and extra-large screens count as tablets and keep their orientation free
    private val isTablet: Boolean get() = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    /**
     * Runs on every state emission, so one state can hide the toolbar, show snackbars and navigate
     * together; each event check acts only when getContentIfNotHandledOrReturnNull returns
     * non-null.
     */
    private fun TaskCompletionViewModel.ViewState.applyState() {
        val isTaskComplete = this.isTaskComplete
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.visibility = if (!isTaskComplete) View.VISIBLE else View.GONE
        // A completed task releases the portrait lock first, so the completion screen is not
        // forced to portrait.
        if (isTaskComplete) {
            unlockOrientation()
            findNavController().navigate(TaskSignatureFragmentDirections.actionNavigateToCompletion())
        }
        if (showUnexpectedError?.getContentIfNotHandledOrReturnNull() != null) {
            showSnackbar(R.string.unexpected_server_error)
        }
        if (showOfflineNetworkRequestError?.getContentIfNotHandledOrReturnNull() != null) {
            showSnackbar(R.string.check_connection)
        }

        // A close request pops this screen when the task is not complete and opens the completion
        // screen when it is.
        if (closeFragment?.getContentIfNotHandledOrReturnNull() != null) {
            unlockOrientation()
            if (isTaskComplete) {
                findNavController().navigate(TaskSignatureFragmentDirections.actionNavigateToCompletion())
            } else {
                findNavController().popBackStack()
            }
        }
    }

    /**
     * Anchoring to the confirm button places the snackbar above that button rather than at the
     * bottom edge.
     */
    private fun showSnackbar(message: Int) {
        val snackbar = Snackbar.make(requireView().findViewById<Button>(R.id.btn_confirm_compeletion),
                resources.getString(message),
                Snackbar.LENGTH_SHORT)
        snackbar.anchorView = requireView().findViewById<Button>(R.id.btn_confirm_compeletion)
        snackbar.show()
    }

    /**
     * Tablets are never locked in onResume, so only non-tablets need the lock released.
     */
    fun unlockOrientation() {
        if (!isTablet) requireActivity().requestedOrientation = SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Phones get portrait on every resume; tablets may rotate, so the pad is refilled from
     * savedSignatureBitmap, and the !! requires the state LiveData to already hold a value.
     */
    override fun onResume() {
        super.onResume()
        if (!isTablet) {
            requireActivity().requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        } else {
            viewModel.state.value!!.savedSignatureBitmap?.let { bitmap ->
                val signature_pad: SignaturePad = requireView().findViewById<SignaturePad>(R.id.signature_pad)
                signature_pad.signatureBitmap = bitmap
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ivBackNav = view.findViewById<ImageView>(R.id.iv_back_nav_from_tasks)
        ivBackNav.setOnClickListener {
            // popBackStack with inclusive false keeps hereNavigationFragment and removes
            // everything above it.
            if (closeAllFragmentsOnNavBack) {
                unlockOrientation()
                findNavController().popBackStack(R.id.hereNavigationFragment, false)
            } else {
                unlockOrientation()
                viewModel.handleAction(TaskCompleteSuccess)
            }
        }
        view.findViewById<TextView>(R.id.name).setText(taskTitle)

        // A blank argument hides the field and its icon: distance "" hides both iv_distance and
        // tv_distance, while "3 km" shows them.
        view.findViewById<TextView>(R.id.tv_arrival).visibility = if (arrival.isBlank()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tv_arrival).setText(arrival)
        view.findViewById<ImageView>(R.id.iv_distance).visibility = if (distance.isBlank()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tv_distance).visibility = if (distance.isBlank()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tv_distance).setText(distance)
        view.findViewById<ImageView>(R.id.iv_time).visibility = if (time.isBlank()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tv_estimate).visibility = if (time.isBlank()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tv_estimate).setText(time)


        // Observing with viewLifecycleOwner stops state delivery once this view is destroyed, so
        // applyState never touches a missing view.
        viewModel.state.observe(viewLifecycleOwner, Observer<TaskCompletionViewModel.ViewState> { state -> state.applyState() })
        val signature_pad: SignaturePad = view.findViewById<SignaturePad>(R.id.signature_pad)
        val btn_confirm_completion: Button = view.findViewById<Button>(R.id.btn_confirm_compeletion)
        btn_confirm_completion.setOnClickListener {
            // An untouched pad gives a null bitmap, so completion is recorded with no signature
            // image.
            val isSigned = !view.findViewById<SignaturePad>(R.id.signature_pad).isEmpty
            val signatureBitmap: Bitmap? = if (isSigned) view.findViewById<SignaturePad>(R.id.signature_pad).signatureBitmap else null
            // The visit time is the moment of the tap, not when the background work runs.
            val visitedAt = DateTime.now()
            // defer creates the source's work only on subscription; it runs on the io scheduler
            // and its result returns on the main thread, and the disposable lives in the view
            // model's compositeDisposable rather than with this fragment.
            Completable.defer(RecordCompletionSource(viewModel, signatureBitmap, taskId, locationId, visitedAt))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RecordCompletionCompleteAction(viewModel), RecordCompletionErrorConsumer(viewModel))
                    .addTo(viewModel.compositeDisposable)
        }
        val btn_cancel_task_confirmation: TextView = view.findViewById<TextView>(R.id.btn_cancel_task_confirmation)
        btn_cancel_task_confirmation.setOnClickListener {
            unlockOrientation()
            viewModel.handleAction(TaskCompleteSuccess)
        }
        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        // Returning true for the back key consumes it so the activity does not also handle it;
        // other keys fall through.
        view.setOnKeyListener(handler@{ _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                unlockOrientation()
                viewModel.handleAction(TaskCompleteSuccess)
                return@handler true
            }
            return@handler false
        })
        // The listener receives this fragment itself.
        signature_pad.setOnSignedListener(TaskSignatureListener(this))
    }
}
