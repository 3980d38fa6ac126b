/*
 * Binds the login screen's views to LoginViewModel. Every text change in the client id, login and
 * password fields is forwarded as a typed action, so the view model always holds the latest field
 * contents. The sign-in button and the locale label share one ClickListener class that picks its
 * behaviour by an index. State changes come back through LiveData observed with the view lifecycle
 * and are handled by LoginStateObserver. All wiring happens in onViewCreated, because requireView
 * needs the inflated layout.
 */
package apk.drivers.view.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import apk.drivers.R
import app.core.ui.common.BaseFragment
import app.core.ui.common.LoginStateObserver
import com.google.android.material.textfield.TextInputEditText

class LoginFragment : BaseFragment(R.layout.login_fragment) {

    private val viewModel: LoginViewModel by viewModels()

    /**
     * One listener type serves both clickable views. Index 0 starts sign-in through the view
     * model, index 1 navigates to the language screen with an empty bundle, and any other index
     * throws.
     */
    class ClickListener(
        private val index: Int,
        private val fragment: LoginFragment
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            when (index) {
                0 -> {
                    fragment.viewModel.onAction(LoginViewModel.Action.SignInClicked)
                }
                1 -> {
                    fragment.findNavController().navigate(R.id.action_login_to_languages, Bundle())
                }
                else -> throw NullPointerException()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<EditText>(R.id.text_client_id)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // onTextChanged fires on each edit with the full current text, so the view model
                // receives the whole field value rather than only the changed characters.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    viewModel.onAction(LoginViewModel.Action.TypedClientId(s.toString()))
                }

            })


        requireView().findViewById<EditText>(R.id.text_login)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    viewModel.onAction(LoginViewModel.Action.TypedUsername(s.toString()))
                }

            })

        requireView().findViewById<TextInputEditText>(R.id.text_password)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    viewModel.onAction(LoginViewModel.Action.TypedPassword(s.toString()))
                }

            })

        requireView().findViewById<Button>(R.id.sign_in_button).setOnClickListener(ClickListener(0, this))
        requireView().findViewById<TextView>(R.id.current_locale).setOnClickListener(ClickListener(1, this))

        // Observing with viewLifecycleOwner rather than the fragment stops the observer from
        // outliving the view when the fragment's view is destroyed and recreated.
        viewModel.state.observe(viewLifecycleOwner, LoginStateObserver(this))
    }
}
