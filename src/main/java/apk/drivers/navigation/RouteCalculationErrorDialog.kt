package apk.drivers.navigation

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import apk.drivers.R
import n.a.a.a.h_2
import o.b.k.e
import o.b.p.c
import o.n.d.l

class RouteCalculationErrorDialog : l() {

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        // The OK button has no listener of its own; closing the dialog is handled in onDismiss.
        return e.a(c(requireContext(), R.style.AlertDialogTheme))
            .setTitle(R.string.unexpected_server_error)
            .setMessage(R.string.navigation_routing_error)
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    /**
     * Runs for OK, back and outside taps alike, so every way of closing reaches the navigation
     * call and the result below.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        val navController = NavHostFragment.b(this)

        navController.i()

        // Sent after navController.i(); the value under route_error_confirm is an empty string.
        h_2.a1(this, "route_error", h_2.k(Pair("route_error_confirm", "")))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
