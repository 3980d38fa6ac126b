/*
 * Splits the tablet screen into a conversations panel and a communication panel by adding a child
 * fragment to each container, and registers itself as the conversations fragment's collapse
 * listener. Toggling resizes the conversations container between a narrow strip and a full width.
 * It also switches the list adapter's detail mode, the button icon and the `expanded` flag. While
 * the resize animation runs, the messages list is refreshed once shortly after the start and again
 * at the end, so it follows the panel's changing width.
 */
package apk.drivers.view.communication

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import apk.drivers.R
import apk.drivers.util.DensityUtils
import apk.drivers.view.BaseFragment
import apk.drivers.view.communication.animation.ResizeAnimation
import apk.drivers.view.communication.component.ConversationListAdapter
import apk.drivers.view.communication.listener.CollapseListener

class CommunicationFragmentTablet : BaseFragment(), CollapseListener {
    override fun getLayoutId(): Int = layoutId
    private var layoutId = R.layout.communication_fragment_tablet

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val transaction = childFragmentManager.beginTransaction()
        // The listener is set before the transaction commits, so the child's collapse button can
        // reach this fragment as soon as its view exists.
        transaction.add(R.id.conversation_fragment, ConversationsFragment().apply {
            listener = this@CommunicationFragmentTablet
        })
        transaction.commit()
        val transaction2 = childFragmentManager.beginTransaction()
        transaction2.add(R.id.communication_fragment, CommunicationFragment())
        transaction2.commit()

        // Refreshes the messages list while the conversations panel is resizing
        onAnimationRunning = Runnable {
            (requireActivity().findViewById<RecyclerView>(R.id.messages_view).adapter)!!.notifyDataSetChanged()
        }
    }

    /**
     * Starts true to match the full-width panel; it is flipped when the animation is built, before
     * it starts, so a tap during a running animation toggles the other way.
     */
    var expanded: Boolean = true

    /**
     * Posts onto the looper of the thread that constructs the fragment.
     */
    var handler = Handler()
    lateinit var onAnimationRunning: Runnable
    /**
     * Milliseconds between the animation start and the single mid-resize refresh, well inside the
     * 250 ms duration.
     */
    var animationDelay = 15

    override fun toggleConversations() {
        // Collapsing targets 80 dp; for example, with `expanded` true the container shrinks to 80
        // dp and the adapter hides details.
        val animation = if (expanded) {
            ResizeAnimation(
                requireView().findViewById<FrameLayout>(R.id.conversation_fragment),
                DensityUtils.dpToPx(requireContext(), 80f)
            ).apply {
                val conversationsList =
                    requireActivity().findViewById<ListView>(R.id.conversations_list)
                (conversationsList.adapter as ConversationListAdapter).also {
                    it.showDetails = false
                    it.notifyDataSetChanged()
                }
                expanded = false
                requireView().findViewById<FrameLayout>(R.id.conversation_fragment).findViewById<ImageView>(
                    R.id.collapse_btn
                ).setImageResource(R.drawable.expand_button)
            }
        } else {
            // Expanding targets 360 dp in landscape and 300 dp otherwise, converted to pixels for
            // the current screen density.
            val width = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                360
            } else {
                300
            }
            ResizeAnimation(
                requireView().findViewById<FrameLayout>(R.id.conversation_fragment),
                DensityUtils.dpToPx(requireContext(), width.toFloat())
            ).apply {
                val conversationsList =
                    requireActivity().findViewById<ListView>(R.id.conversations_list)
                (conversationsList.adapter as ConversationListAdapter).also {
                    it.showDetails = true
                    it.notifyDataSetChanged()
                }
                expanded = true
                requireView().findViewById<FrameLayout>(R.id.conversation_fragment).findViewById<ImageView>(
                    R.id.collapse_btn
                ).setImageResource(R.drawable.collapse_button)
            }
        }
        animation.duration = 250
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // Posted once rather than repeated, so the list gets one refresh during the resize
                // besides the final one.
                handler.postDelayed(onAnimationRunning, animationDelay.toLong())
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // Drops the pending refresh in case the animation ends before the delay passes;
                // the list is then refreshed for the final width.
                handler.removeCallbacks(onAnimationRunning)
                requireActivity().findViewById<RecyclerView>(R.id.messages_view).adapter!!.notifyDataSetChanged()
            }

        })
        requireView().findViewById<FrameLayout>(R.id.conversation_fragment).startAnimation(animation)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
