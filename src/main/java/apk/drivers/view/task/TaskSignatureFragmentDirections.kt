package apk.drivers.view.task

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import apk.drivers.R

/** Where the signature screen goes (what the Safe Args plugin would generate). */
object TaskSignatureFragmentDirections {
    fun actionNavigateToCompletion(): NavDirections = ActionOnlyNavDirections(R.id.action_navigate_to_completion)
}
