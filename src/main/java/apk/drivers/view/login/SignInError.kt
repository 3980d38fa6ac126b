/*
 * Maps each kind of sign-in failure to the string resource shown for it.
 */
package apk.drivers.view.login

import androidx.annotation.StringRes
import apk.drivers.R

enum class SignInError(@StringRes val id: Int) {
    WrongCredentials(R.string.incorrect_authentication),
    ServerError(R.string.try_later),
    DefaultError(R.string.check_connection),
}
