/*
 * A confirmation dialog for deleting one country's maps. It builds its title, message and button
 * label from fragment arguments. Pressing the positive button posts the country id as a fragment
 * result under "delete"; cancel only dismisses.
 */
package apk.drivers.view.settings.maps.download

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult

import apk.drivers.R

class DeleteCountryDialog : DialogFragment() {

    /**
     * The lazy arguments are first read when onCreateDialog runs, so a missing or non-String value
     * throws there, with the key as the message.
     */
    private val title: String by lazy { arguments?.get("title") as? String ?: throw IllegalArgumentException("title") }

    private val message: String by lazy { arguments?.get("message") as? String ?: throw IllegalArgumentException("message") }

    private val positiveButton: String by lazy { arguments?.get("positiveButton") as? String ?: throw IllegalArgumentException("positiveButton") }

    /**
     * This is read only inside the positive-button callback, so a missing id fails at click time,
     * not when the dialog opens.
     */
    private val countryId: Int by lazy { arguments?.get("countryId") as? Int ?: throw IllegalArgumentException("countryId") }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(ContextThemeWrapper(requireContext(), R.style.AlertDialogTheme)).apply {
            setTitle(title)
            setMessage(message)
            // The key "delete" and the field "countryId" must match the listener in
            // MapsDownloadFragment.
            setPositiveButton(positiveButton) { _, _ ->
                setFragmentResult("delete", bundleOf("countryId" to countryId))
            }
            setNegativeButton(R.string.cancel, null)
        }.create()
    }
}
