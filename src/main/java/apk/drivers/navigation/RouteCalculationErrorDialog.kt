/*
 * Shows a themed alert reporting a route calculation error. Any dismissal pops the back stack of
 * the hosting navigation controller and then posts a fragment result under the key route_error, so
 * a listener registered for that key can react.
 */
package apk.drivers.navigation

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import apk.drivers.R
import androidx.core.os.bundleOf
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult

class RouteCalculationErrorDialog : DialogFragment() {

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        // Wrapping the fragment's context applies R.style.AlertDialogTheme to the dialog.
        return AlertDialog.Builder(ContextThemeWrapper(requireContext(), R.style.AlertDialogTheme))
            .setTitle(R.string.unexpected_server_error)
            .setMessage(R.string.navigation_routing_error)
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    /**
     * Runs for every dismissal, including the OK button, whose null listener only closes the
     * dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        val navController = NavHostFragment.findNavController(this)

        navController.popBackStack()

        // Sent after navController.popBackStack(); the value under route_error_confirm is an empty string.
        setFragmentResult("route_error", bundleOf("route_error_confirm" to ""))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
