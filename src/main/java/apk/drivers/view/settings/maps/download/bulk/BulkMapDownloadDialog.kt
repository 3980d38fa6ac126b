/*
 * Shows a single-choice dialog listing every MapDownloadType by name. When Download is pressed, it
 * sends the chosen type back as a fragment result under the key "bulk". Cancel only closes the
 * dialog.
 */
package apk.drivers.view.settings.maps.download.bulk

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult

import apk.drivers.R

class BulkMapDownloadDialog : DialogFragment() {

    private var selectedIndex = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(ContextThemeWrapper(requireContext(), R.style.AlertDialogTheme))
        builder.setTitle("Select maps")
        // Labels follow enum declaration order, so a chosen index maps straight back through
        // values()[index]. Index 0 is preselected.
        val options = MapDownloadType.values()
            .map { it.name }
            .toTypedArray()

        builder.setSingleChoiceItems(options, selectedIndex) { _, index -> selectedIndex = index }
        builder.setPositiveButton("Download") { _, _ ->
            val selectedType = MapDownloadType.values()[selectedIndex]
            // The enum is stored under "mapType", so a listener for "bulk" must read that key.
            setFragmentResult("bulk", bundleOf("mapType" to selectedType))
        }
        builder.setNegativeButton("Cancel", null)
        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
