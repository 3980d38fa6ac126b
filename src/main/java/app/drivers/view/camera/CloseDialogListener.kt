package app.drivers.view.camera

import android.content.DialogInterface
import apk.drivers.view.camera.CameraActivity

/**
 * The no-camera dialog's button: closes the dialog and the camera screen.
 */
class CloseDialogListener(private val activity: CameraActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finish()
    }
}
