/*
 * Shows the task completion screen using its layout id. Its return button navigates up one
 * destination in the navigation graph.
 */
package apk.drivers.view.task

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.navigation.fragment.findNavController
import apk.drivers.R
import app.core.ui.BaseFragment

class TaskCompletionFragment : BaseFragment() {
    override val layoutId = R.layout.task_completion_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btn_return).setOnClickListener {
            findNavController().navigateUp()
        }
    }
}
