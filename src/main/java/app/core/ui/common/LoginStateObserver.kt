/*
 * Applies each login view state to the login screen: the button and progress follow the state, and
 * one-shot events show an error or restart the app.
 */
package app.core.ui.common

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import apk.drivers.LaunchActivity
import apk.drivers.R
import apk.drivers.view.login.LoginFragment
import apk.drivers.view.login.LoginViewModel

/**
 * Shows the sign-in state; once signed in the app starts again from the launch screen, which now
 * finds the session and prepares the main screen.
 */
class LoginStateObserver(private val fragment: LoginFragment) : Observer<LoginViewModel.ViewState> {

    override fun onChanged(state: LoginViewModel.ViewState) {
        val view = fragment.requireView()
        // The button stays disabled while a request runs, even when the form would allow signing
        // in.
        view.findViewById<Button>(R.id.sign_in_button).isEnabled = state.isSignInButtonEnabled && !state.isLoading
        view.findViewById<View>(R.id.login_progress).visibility = if (state.isLoading) View.VISIBLE else View.GONE
        val error = view.findViewById<TextView>(R.id.login_error)
        // The error text is hidden only when the state has no error event; an event already
        // handled leaves it as it was, so a repeated state does not flash it again.
        if (state.error == null) error.visibility = View.GONE
        state.error?.getContentIfNotHandled()?.let {
            error.setText(it.id)
            error.visibility = View.VISIBLE
        }
        state.showTaskList?.getContentIfNotHandled()?.let {
            val activity = fragment.requireActivity()
            // Starting the launch activity and finishing this one keeps the login screen off the
            // back stack.
            activity.startActivity(Intent(activity, LaunchActivity::class.java))
            activity.finish()
        }
    }
}
