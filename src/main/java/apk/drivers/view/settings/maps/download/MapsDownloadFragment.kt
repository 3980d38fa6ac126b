/*
 * Shows downloadable maps grouped under headers, and rebuilds the whole adapter list each time the
 * view model emits a state. User choices go out through navigation to dialogs and come back as
 * "delete" and "bulk" fragment results. Those results become ServiceAction lists passed to the
 * view model as StartService. Requested service actions arrive back in the state and are handed to
 * startMapService. One-shot state fields are read with getContentIfNotHandled, so a re-delivered
 * state does not repeat them. Rows and the update button are enabled only when isClickEnabled and
 * isWiFiOn are both true.
 */
package apk.drivers.view.settings.maps.download

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import apk.drivers.R
import apk.drivers.view.settings.maps.download.bulk.MapDownloadType

import helpers.android.app.extensions.startMapService

import kotlinx.android.synthetic.main.fragment_maps_download.*

import app.core.maputils.update.MapUpdateState
import shared.app.utils.adapter.MapsAdapter
import shared.app.view.settings.MapHeaderItem
import app.core.ui.BaseFragment
import shared.app.view.settings.maps.download.ItemClickListener
import shared.app.view.settings.maps.download.MapDownloadRow
import shared.app.view.settings.maps.download.MapItemClickAction
import shared.app.view.settings.maps.download.UpdateClickListener
import app.core.ui.settings.maps.download.service.ServiceAction

class MapsDownloadFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_maps_download

    private val viewModel: MapsDownloadViewModel by viewModels()

    /**
     * The adapter is created once per fragment instance and attached to the list again each time
     * the view is created.
     */
    private val adapter = MapsAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        maps_download_list.layoutManager = LinearLayoutManager(requireContext())
        maps_download_list.adapter = adapter
        maps_download_toolbar.setBackClickListener { findNavController().popBackStack() }
        // A long press on the toolbar's other icon opens the bulk download dialog; returning true
        // consumes the long click.
        maps_download_toolbar.findViewById<ImageView>(R.id.toolbar_other).setOnLongClickListener {
            showBulkDownloadDialog()
            true
        }
        maps_download_toolbar.findViewById<ImageView>(R.id.toolbar_other).setImageResource(R.drawable.fake_button)
        // This receives DeleteCountryDialog's result. getInt yields 0 if "countryId" is absent.
        setFragmentResultListener("delete") { _, bundle ->
            val countryId = bundle.getInt("countryId")
            val requests = listOf(ServiceAction("delete_country", countryId))
            viewModel.handleAction(MapsDownloadViewModel.Action.StartService(requests))
        }
        setFragmentResultListener("bulk") { _, bundle ->
            val type = bundle["mapType"] as MapDownloadType
            val requests = listOf(ServiceAction("download_bulk_maps", mapType = type))
            viewModel.handleAction(MapsDownloadViewModel.Action.StartService(requests))
        }
        viewModel.viewState.observe(viewLifecycleOwner) { state ->
            maps_download_loading.isVisible = state.mapListItems.isEmpty()
            // Each service request is started only once, even if the observer sees the same state
            // again.
            state.serviceActions?.getContentIfNotHandled()?.forEach { requireContext().startMapService(it) }
            val onClick = MapItemClickAction(this@MapsDownloadFragment)
            // Each row's click listener receives the complete list of displayed items
            val items = ArrayList<Any>()
            state.mapListItems.forEach {
                items.add(MapHeaderItem(it.title))
                items.addAll(it.items.map { item ->
                    MapDownloadRow(
                        item,
                        state.isClickEnabled && state.isWiFiOn,
                        ItemClickListener(items, state.isClickEnabled && state.isWiFiOn, onClick)
                    )
                })
            }
            adapter.setItems(items)
            // Each confirmation is shown once. Its bundle keys match what DeleteCountryDialog
            // reads, and the message has the country title formatted into it.
            state.showDeleteConfirmation?.getContentIfNotHandled()?.apply {
                val bundle = bundleOf(
                    "title" to getString(R.string.confirmation),
                    "message" to getString(R.string.map_download_country_delete_description).format(title),
                    "positiveButton" to getString(R.string.delete),
                    "countryId" to id
                )
                findNavController().navigate(R.id.action_show_dialog, bundle, null)
            }
            // The update section is changed only when mapUpdate is non-null; otherwise its views
            // keep their previous state.
            state.mapUpdate?.also {
                maps_download_update_button.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        if (state.isClickEnabled && state.isWiFiOn) R.color.primary else R.color.downloadUnavailable
                    )
                )
                maps_download_update_button.isClickable = state.isClickEnabled && state.isWiFiOn
                maps_download_update_button.setOnClickListener(UpdateClickListener(this, state.isClickEnabled && state.isWiFiOn))
                // Available shows the layout and button according to its own isVisible flag and
                // hides progress. Progress shows the formatted percentage and hides the button.
                // Any other state leaves these views unchanged.
                when (it) {
                    is MapUpdateState.Available -> {
                        maps_download_update_layout.isVisible = it.isVisible
                        maps_download_update_button.isVisible = it.isVisible
                        maps_download_update_progress.isVisible = false
                        maps_download_update_text.setText(R.string.map_update_available)
                    }
                    is MapUpdateState.Progress -> {
                        val text = requireContext().getString(R.string.map_update_progress).format(it.progress)
                        maps_download_update_layout.isVisible = true
                        maps_download_update_text.text = text
                        maps_download_update_button.isVisible = false
                        maps_download_update_progress.isVisible = true
                    }
                    else -> Unit
                }
            }
            // The Wi-Fi warning shows whenever Wi-Fi is off, which is also when rows and the
            // update button are disabled.
            maps_download_wifi_text.isVisible = !state.isWiFiOn
        }
    }

    private fun showBulkDownloadDialog() {
        // It navigates with an empty bundle, so the bulk dialog gets no arguments from this
        // screen.
        findNavController().navigate(R.id.action_show_bulk_download_dialog, Bundle(), null)
    }
}
