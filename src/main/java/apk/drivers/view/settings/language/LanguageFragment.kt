/*
 * Shows the selectable languages in a vertical list under a toolbar whose back button pops the
 * back stack. The list content and recreate requests come from LanguageViewModel's state, which
 * LanguageStateObserver receives on behalf of this fragment.
 */
package apk.drivers.view.settings.language

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import apk.drivers.R
import apk.drivers.utils.view.DriverToolbar
import app.core.common.list.DisplayableAdapter
import app.core.ui.settings.language.LanguageBaseFragment
import app.core.ui.settings.language.LanguageStateObserver
import androidx.navigation.fragment.findNavController

class LanguageFragment : LanguageBaseFragment(R.layout.fragment_language) {
    private val viewModel: LanguageViewModel by viewModels()
    /**
     * Kept for the life of the fragment instance and reattached to each new RecyclerView.
     */
    val adapter: DisplayableAdapter = DisplayableAdapter()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<DriverToolbar>(R.id.language_toolbar).also {
            it.setBackClickListener {
                findNavController().popBackStack()
            }
        }
        view.findViewById<RecyclerView>(R.id.language_list).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and the latest
        // state is delivered again to a new view.
        viewModel.state.observe(viewLifecycleOwner, LanguageStateObserver(this))
    }
}
