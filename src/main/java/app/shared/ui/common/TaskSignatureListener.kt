/*
 * Forwards signature pad events to the task completion view model: a finished stroke marks the
 * driver as signed and stores the pad's bitmap, and clearing marks them unsigned.
 */
package app.shared.ui.common

import androidx.lifecycle.ViewModelProvider
import apk.drivers.R
import apk.drivers.view.task.TaskSignatureFragment
import apk.drivers.viewmodel.TaskCompletionViewModel
import apk.drivers.viewmodel.TaskCompletionViewModel.ViewAction
import com.github.gcacace.signaturepad.views.SignaturePad

/** Keeps the signature in the view model as it is drawn, so a recreated pad gets it back. */
class TaskSignatureListener(private val fragment: TaskSignatureFragment) : SignaturePad.OnSignedListener {

    /**
     * Fetched on each use from the fragment's store, which returns the same instance for the
     * fragment.
     */
    private val viewModel: TaskCompletionViewModel
        get() = ViewModelProvider(fragment).get(TaskCompletionViewModel::class.java)

    override fun onStartSigning() = Unit

    override fun onSigned() {
        val pad = fragment.requireView().findViewById<SignaturePad>(R.id.signature_pad)
        viewModel.handleAction(ViewAction.SetIsUserSigned(true))
        // The bitmap is taken after every stroke, so the stored one holds all strokes drawn so
        // far.
        viewModel.handleAction(ViewAction.SaveSignatureBitmap(pad.signatureBitmap))
    }

    override fun onClear() = viewModel.handleAction(ViewAction.SetIsUserSigned(false))
}
