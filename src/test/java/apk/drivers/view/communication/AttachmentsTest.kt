package apk.drivers.view.communication

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.TextView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import apk.drivers.Drive
import apk.drivers.MainActivity
import apk.drivers.R
import apk.drivers.view.camera.CameraActivity
import apk.drivers.view.communication.ChatSession.waitUntil
import apk.drivers.view.communication.adapter.MessagesAdapter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.BaseCursor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream

/** Picking and sending files (3 MB limit), opening a received file, the camera screen. */
@RunWith(RobolectricTestRunner::class)
class AttachmentsTest {

    /**
     * JUnit builds a new test instance, and so a new rule, for each test. The rule's state()
     * exposes stored conversations and files, and baseUrl() is the prefix the download assertion
     * builds on.
     */
    @get:Rule
    val stub = Drive.ApiStandIn(signedIn = true)

    /** Picks [bytes] as a document named [name] through the document picker. */
    private fun pick(activity: MainActivity, name: String, bytes: ByteArray) {
        activity.findViewById<FrameLayout>(R.id.file_attach_button_frame).performClick()
        // Reading the next started-for-result activity also takes it off Robolectric's queue, so
        // each pick call must follow exactly one attach click.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // the system's document picker hands back a content URI with the file's name and bytes
        val uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3A$name")
        // The cursor answers only the DISPLAY_NAME column, at index 0, and returns the name for
        // any index; every other column lookup gets -1.
        shadowOf(activity.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(columnName: String) = if (columnName == OpenableColumns.DISPLAY_NAME) 0 else -1
            override fun getString(columnIndex: Int) = name
            override fun close() = Unit
        })
        // The resolver serves these bytes when the app opens the URI for reading; each pick
        // registers a fresh stream.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        // The result is delivered last, so the name and the stream are both in place before the
        // app handles the picked URI.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun pickedFilesAreSentOrRefused() {
        val activity = ChatSession.openChatTab()
        val messages = ChatSession.openConversation(activity)
        val adapter = messages.adapter as MessagesAdapter
        val conversation = stub.state().conversations()[9001L]!!

        // The seeded photo's bytes are picked under a .png name. The stored message's file must
        // report image/png, and the adapter's last file id must match the server's.
        pick(activity, "ramp.png", stub.state().files()["seed-ramp-photo"]!!.bytes)
        // Five rows: the four seeded messages plus the one just sent.
        waitUntil { adapter.itemCount == 5 }
        val sent = conversation.messages.last()
        assertEquals("image/png", sent.files.single().contentType)
        assertEquals(sent.files.single().fileId, adapter.messages.last().files.single().fileId)

        // 5 MB is over the 3 MB limit, so the app only shows a toast, and the server's message
        // count stays at five.
        pick(activity, "big.pdf", ByteArray(5 * 1024 * 1024))
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The file is too large. The limit is 3MB", ShadowToast.getTextOfLatestToast())
        assertEquals(5, conversation.messages.size)

        // a received file that is not a picture is downloaded from the file service
        pick(activity, "note.pdf", "%PDF-1.4 delivery note".toByteArray())
        // Six rows once the small PDF has been sent.
        waitUntil { adapter.itemCount == 6 }
        val pdf = adapter.messages.last().files.single()
        clickFile(messages, adapter.itemCount - 1)
        // The first DownloadManager request must point at the file service path ending in the
        // received file's id; this shows that a non-picture is downloaded.
        val download = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).getRequest(0)
        assertEquals(stub.baseUrl() + "file-service/v20160906/buckets/message-service/files/" + pdf.fileId,
            shadowOf(download).uri.toString())
    }

    /** Taps the first file of the message row at [position]. */
    private fun clickFile(messages: RecyclerView, position: Int) {
        messages.scrollToPosition(position)
        // The view holder exists only after the RecyclerView has laid out the scrolled-to row, so
        // the lookup waits for it.
        waitUntil { messages.findViewHolderForAdapterPosition(position) != null }
        messages.findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<LinearLayout>(R.id.message_files).getChildAt(0).performClick()
    }

    @Test
    fun receivedPictureOpensInViewer() {
        val activity = ChatSession.openChatTab()
        val messages = ChatSession.openConversation(activity)
        // Tapping the file in row 2 of the seeded conversation must end with a showing dialog, the
        // picture viewer.
        clickFile(messages, 2)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun cameraWithoutCameraShowsDialogAndCloses() {
        val activity = ChatSession.openChatTab()
        ChatSession.openConversation(activity)
        // CAMERA is granted before the tap; the test then expects the click to start
        // CameraActivity for a result.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.findViewById<FrameLayout>(R.id.photo_button_frame).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CameraActivity::class.java.name, started.component!!.className)

        // CameraActivity is built from the captured intent itself, so it receives the same extras
        // the app sent.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, started).setup().get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Camera not available", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // Confirming the "Camera not available" dialog must finish the camera activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { camera.isFinishing }
    }
}
