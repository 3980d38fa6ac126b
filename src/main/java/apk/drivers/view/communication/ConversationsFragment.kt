/*
 * Shows conversations in a list whose adapter is filled from the view model's state. A state
 * carrying a conversation replaces the whole list with it, and one carrying a message updates the
 * first item's last message. A click marks the selected flag and navigates to the communication
 * screen only when no collapse listener is set. When a listener is set, the tablet host shows that
 * screen beside the list. The collapse button is shown and wired to the listener only on layouts
 * flagged as 720 tablets.
 */
package apk.drivers.view.communication

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import apk.drivers.R
import apk.drivers.view.communication.component.ConversationListAdapter
import apk.drivers.view.communication.listener.CollapseListener
import apk.drivers.view.communication.viewmodel.ConversationsViewModel

class ConversationsFragment : PageFragment(), AdapterView.OnItemClickListener {
    override fun getLayoutId(): Int = layoutId
    private var layoutId = R.layout.conversations_fragment

    /**
     * Null when this fragment is used on its own; the tablet host sets it, which both enables
     * collapsing and suppresses navigation.
     */
    var listener: CollapseListener? = null
    lateinit var adapter: ConversationListAdapter
    private val viewModel: ConversationsViewModel by viewModels()

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selectedFlag = requireView().findViewById<View>(R.id.selected_flag)
        selectedFlag.visibility = View.VISIBLE
        if (listener == null) {
            findNavController().navigate(R.id.action_navigate_to_communication, Bundle())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        // Starts empty; items arrive only through the state observer below.
        adapter = ConversationListAdapter(context, R.layout.single_conversation_item, arrayListOf())
        adapter.setNotifyOnChange(true)
        val conversationsList = view.findViewById<ListView>(R.id.conversations_list)
        conversationsList.adapter = adapter
        conversationsList.onItemClickListener = this

        // On other devices the collapse button keeps its layout visibility and has no click
        // handler.
        if (resources.getBoolean(R.bool.isTablet720)) {
            view.findViewById<ImageView>(R.id.collapse_btn).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.collapse_btn).setOnClickListener {
                listener?.toggleConversations()
            }
        }

        // Tied to the view lifecycle, so updates stop when the view is destroyed and the adapter
        // is not touched afterwards.
        viewModel.stateLiveData.observe(viewLifecycleOwner) { state ->
            state.conversation?.let { conversation ->
                adapter.clear()
                // After this the list holds only the one conversation from the state.
                adapter.addAll(listOf(conversation))
                adapter.notifyDataSetChanged()
            }
            state.message?.let { message ->
                if (!adapter.isEmpty) {
                    // A message arriving while the list is empty is dropped, because there is no
                    // item to attach it to.
                    adapter.getItem(0)?.lastMessage = message
                    adapter.notifyDataSetChanged()
                }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
