package apk.drivers.view.communication

import android.view.View
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputEditText

/**
 * The attachment row of the chat input: its container, the description field and the send button.
 */
data class FileSendContainerViews(
    val fileView: LinearLayout,
    val fileDescriptionView: TextInputEditText,
    val sendButtonView: View
)
