package shared.drivers.navigation

import android.content.DialogInterface

/** Closes the dialog and nothing more. */
object DialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.cancel()
}
