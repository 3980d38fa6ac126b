/*
 * Runs a chat screen for a driver. onViewCreated sets up the toolbar, the image loaders, the
 * message list and the input controls, registers observers on CommunicationViewModel's messages,
 * newMessage and errors streams, and then calls loadMessages. Text, picked documents and camera
 * photos all go to the view model with the conversation id and driver name read from
 * ApplicationPreferences. Picked documents come back through onActivityResult with request code 1,
 * and camera photos come back through the cameraResult launcher. A file emitted by the adapter
 * opens in an image viewer or goes to the public Downloads folder, and a companion flag tracks the
 * span between onResume and onPause.
 */
package apk.drivers.view.communication

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import apk.drivers.R
import apk.drivers.extensions.observeOnce
import apk.drivers.remote.ApiSettings
import apk.drivers.repository.data.ApplicationPreferences
import apk.drivers.repository.data.communication.FileResponse
import apk.drivers.repository.data.communication.Message
import apk.drivers.repository.data.communication.MessageStatus
import apk.drivers.repository.data.communication.SenderType
import apk.drivers.utils.view.DriverToolbar
import apk.drivers.view.camera.CameraActivity
import apk.drivers.view.communication.adapter.MessagesAdapter
import apk.drivers.view.communication.viewmodel.CommunicationViewModel

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.stfalcon.imageviewer.StfalconImageViewer

import java.io.File
import java.io.FileOutputStream
import java.util.Date

import javax.inject.Inject

import okhttp3.OkHttpClient

import permissions.dispatcher.PermissionUtils

/**
 * messageAdapter and cameraResult are lateinit and are assigned only in onViewCreated, so the
 * observers and openCamera must not run before that.
 */
class CommunicationFragment : BaseFragment() {
    /**
     * Returns layoutResId, which is the communication_fragment layout because nothing here
     * reassigns it.
     */
    override fun getLayoutId(): Int = layoutResId

    /**
     * Both image pipelines use this one client: Fresco through OkHttpNetworkFetcher and Picasso
     * through OkHttp3Downloader.
     */
    @Inject
    lateinit var okHttpClient: OkHttpClient

    /**
     * Every send reads conversationId and drivername from here, and drivername is asserted with
     * !!, so a missing name throws when the user sends.
     */
    @Inject
    lateinit var applicationPreferences: ApplicationPreferences

    private var layoutResId = R.layout.communication_fragment

    /**
     * The view model is scoped to this fragment through viewModels().
     */
    private val viewModel: CommunicationViewModel by viewModels()

    private lateinit var messageAdapter: MessagesAdapter
    private lateinit var cameraResult: ActivityResultLauncher<Intent>

    /**
     * When both the adapter and the delivered list are empty, the empty-state layout is shown.
     * Otherwise the layout is hidden, the list is appended, the whole adapter is redrawn, the view
     * scrolls to the last row and the messages are marked as seen. For example, an empty adapter
     * given 3 messages ends with rows 0 to 2 and scrolls to row 2.
     */
    private val messagesObserver = object : Observer<List<Message>> {
        override fun onChanged(messages: List<Message>?) {
            val list = messages
            if (messageAdapter.messages.isEmpty() && (list.isNullOrEmpty())) run {
                requireView().findViewById<LinearLayout>(R.id.ll_no_messages)
                    .setVisibility(View.VISIBLE)
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_no_messages)
                    .setVisibility(View.GONE)
                if (list!!.size > 1) {
                    val lastMessage = list[list.size - 1]
                } else if (list.size == 1) {
                    val lastMessage = list[0]
                }
                // The list is added after any rows already in the adapter. Nothing here clears the
                // adapter or filters repeated messages.
                messageAdapter.messages.addAll(list)
                messageAdapter.notifyDataSetChanged()

                // itemCount - 1 is the newest appended row. markAsSeen runs only after the rows
                // are shown.
                requireView().findViewById<RecyclerView>(R.id.messages_view).scrollToPosition(
                    messageAdapter.itemCount - 1
                )
                viewModel.markAsSeen()
            }

        }
    }

    /**
     * Passes each delivered Message straight to handleNewMessage.
     */
    private val newMessageObserver = object : Observer<Message> {
        override fun onChanged(message: Message?) = handleNewMessage(message!!)
    }

    /**
     * The empty-state layout is hidden for every message. A driver message already SEEN is
     * appended without scrolling or marking. Any NEW message is appended, scrolled to and marked
     * as seen. Every other sender and status pair, such as a non-driver SEEN message, is not added
     * to the list.
     */
    private fun handleNewMessage(message: Message) = run {
        (requireView().findViewById<LinearLayout>(R.id.ll_no_messages)).setVisibility(View.GONE)
        if (message.senderType == SenderType.DRIVER && message.messageStatus == MessageStatus.SEEN) run {
            messageAdapter.addMessage(message)
        } else if (message.messageStatus == MessageStatus.NEW) run {
            messageAdapter.addMessage(message)
            requireView().findViewById<RecyclerView>(R.id.messages_view)
                .scrollToPosition(messageAdapter.itemCount - 1)
            viewModel.markAsSeen()
        }
    }

    /**
     * The download URL is the base URL, the message-service bucket path and the file id. The
     * status of the download does not affect how the file is looked up later, because the lookup
     * uses only the file name.
     */
    fun openFile(file: FileResponse) {
        val url = ApiSettings.baseUrl + "file-service/v20160906/buckets/message-service/files/" + file.fileId

        val result = url.startsWith(ApiSettings.baseUrl)
        if (!result) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse("content://apk.drivers"), file.contentType)
            context?.startActivity(intent)
        } else {
            // The name falls back to Date().toString(), so an unnamed file gets a new timestamp
            // name on each call.
            val localFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.name
                ?: Date().toString())
            if (localFile.exists()) run {
                val persistIntent = Intent(Intent.ACTION_VIEW)
                persistIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The authority is the package name plus ".provider", and it must match a
                // FileProvider the app registers, or getUriForFile throws. The read-URI flag lets
                // the chosen app open the file.
                persistIntent.setData(FileProvider.getUriForFile(requireContext(), requireContext().getApplicationContext().getPackageName() + ".provider", localFile))
                startActivity(Intent.createChooser(persistIntent, requireContext().getString(R.string.open_file_with)))

            } else run {

                // The destination uses localFile.name in public Downloads, which is the same path
                // checked by localFile.exists(), so a later call opens the finished file instead
                // of downloading it again. The notification stays visible after completion, and
                // metered and roaming networks are allowed.
                val request = DownloadManager.Request(Uri.parse(url))
                    .setTitle(if (file.name != null) file.name else Date().toString())
                    .setDescription(resources.getString(R.string.downloading))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, localFile.name)
                    .setAllowedOverMetered(true).setAllowedOverRoaming(true)

                // A named file gets its MIME type from the text after the last dot, so
                // "photo.2024.jpg" looks up "jpg". A name without a dot sets no type. The server
                // contentType is used only when the name is null.
                if (file.name != null) {
                    val name = file.name!!
                    request.setMimeType(if (name.indexOf(".") != -1) MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast(".")) else null)
                } else request.setMimeType(file.contentType)

                (context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
            }
        }
    }

    /**
     * Needs cameraResult, which onViewCreated registers. The photo comes back in that launcher's
     * callback as the "photo_path" extra.
     */
    fun openCamera() {
        val cameraIntent = Intent(context, apk.drivers.view.camera.CameraActivity::class.java)
        cameraResult.launch(cameraIntent)
    }

    /**
     * Allows any MIME type that can be opened as a stream. Request code 1 is the only code that
     * onActivityResult handles.
     */
    fun openFilePicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.flags = intent.flags or Intent.FLAG_GRANT_READ_URI_PERMISSION
        startActivityForResult(intent, 1)
    }

    /**
     * Shows the given file in a full-screen image viewer.
     *
     * @param fileResponse will be used for displaying an image.
     */
    private fun showImagePreview(fileResponse: FileResponse) = StfalconImageViewer.Builder(
        requireContext(), listOf(fileResponse), ImagesViewContract
    ).withStartPosition(0).show()

    /**
     * anchorView puts the short snackbar above the rl_input bar instead of over it.
     */
    private fun showSnackbar(messageId: Int) = run {
        val anchor = requireView().findViewById<RelativeLayout>(R.id.rl_input)
        val snackbar = Snackbar.make(
            requireView().findViewById<RelativeLayout>(R.id.rl_input),
            resources.getString(messageId),
            Snackbar.LENGTH_SHORT
        )
        snackbar.anchorView = anchor
        snackbar.show()
    }

    /**
     * Acts only on a RESULT_OK picker result (code 1) with a data URI. It reads the display name,
     * copies the stream into filesDir, checks the size and then sends the copy.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (intent != null && resultCode == Activity.RESULT_OK) run {
            if (requestCode == 1) run {
                intent.data?.let { uri ->

                    val context = requireContext()
                    // The name comes from the "_display_name" column of the provider's first row.
                    val filename = try {
                        val cursor = context.contentResolver.query(uri, null, null, null, null)
                        if (cursor != null) {
                            // A cursor with no rows gives null. It is closed before the name is
                            // returned.
                            val name = if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndex("_display_name")) else null
                            cursor.close()
                            name
                        } else null
                    } catch (e: Exception) {
                        // Any query failure gives null, and the picked document is then dropped
                        // without a message.
                        null
                    }
                    if (filename != null) {
                        // A null stream means nothing is copied or sent.
                        val inputStream = context.contentResolver.openInputStream(uri)
                        if (inputStream != null) {
                            // Only the last path segment is used so the copy stays inside filesDir
                            val copy = File(context.filesDir, File(filename).name)
                            inputStream.use { input ->
                                FileOutputStream(copy).use { output ->
                                    val buffer = ByteArray(4096)
                                    // Copies in 4096-byte chunks. read returns -1 at end of
                                    // stream, and a partial chunk writes only the bytes it read.
                                    while (true) {
                                        val read = input.read(buffer)
                                        if (read < 0) break
                                        output.write(buffer, 0, read)
                                    }
                                    output.flush()
                                }
                            }
                            // Files over 3 MB (3,145,728 bytes) are refused with a toast. The check
                            // runs only after the whole copy is written.
                            if (copy.length() > 3 * 1024 * 1024) {
                                Toast.makeText(
                                    context,
                                    context.getResources().getString(R.string.file_limit) + " 3MB",
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                                // Returns without sending the copy.
                                return
                            }
                            // The view model gets the local copy, not the picker URI, so sending
                            // does not depend on the URI grant lasting.
                            viewModel.sendFile(
                                fileCopy = copy,
                                conversationId = applicationPreferences.conversationId,
                                driverName = applicationPreferences.drivername!!
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters here: the adapter is created before its event streams are subscribed,
     * observers are registered before loadMessages so the first results reach them, and the camera
     * launcher is registered while the view is being created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<DriverToolbar>(R.id.communication_toolbar)
            .setBackClickListener { findNavController().popBackStack() }

        val config = ImagePipelineConfig.newBuilder(context)
            .setNetworkFetcher(OkHttpNetworkFetcher(okHttpClient)).build()

        // Fresco is set up once per process, so later calls keep the client from the first
        // configuration.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(context, config)

        // A new Picasso instance with logging is built each time the view is created and is handed
        // to the adapter.
        val picasso = Picasso.Builder(requireContext())
            .downloader(OkHttp3Downloader(okHttpClient))
            .loggingEnabled(true)
            .build()

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.messages_view).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(R.id.messages_view).layoutManager =
            layoutManager
        messageAdapter = MessagesAdapter(picasso)
        requireView().findViewById<RecyclerView>(R.id.messages_view).adapter = messageAdapter

        // The scroll-down button appears when the list holds more items than attached children and
        // the last visible position is more than about a tenth from the end. For example, with 110
        // items the cutoff is 110 - 110/11 = 100, so a last visible position of 95 shows the
        // button and 100 does not.
        messageAdapter.itemEvents.subscribe {
            val messagesLayoutManager = requireView().findViewById<RecyclerView>(R.id.messages_view)
                .layoutManager as LinearLayoutManager
            if (messagesLayoutManager.itemCount > messagesLayoutManager.childCount && messagesLayoutManager.findLastVisibleItemPosition() < messageAdapter.itemCount - messageAdapter.itemCount / 11) {
                requireView().findViewById<FrameLayout>(R.id.scroll_down_button_frame)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<FrameLayout>(R.id.scroll_down_button_frame)
                    .setOnClickListener(View.OnClickListener {
                        requireView().findViewById<RecyclerView>(R.id.messages_view)
                            .scrollToPosition(messageAdapter.itemCount - 1)
                        requireView().findViewById<FrameLayout>(R.id.scroll_down_button_frame)
                            .setVisibility(View.GONE)
                    })
            }

        }
        // A contentType beginning with "image" opens the viewer. Any other type, including null,
        // goes to openFile.
        messageAdapter.fileClicks.subscribe { file ->
            if (file.contentType?.startsWith("image") == true) showImagePreview(file) else openFile(file)
        }

        requireView().findViewById<EditText>(R.id.message_field)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // Text that is not blank tints the send icon with the accent colour, lightens the
                // frame and makes it clickable. Blank or empty text greys the icon and disables
                // the frame. The frame background is greyed only when attachment controls are
                // hidden, so attachment mode keeps its look.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (!s.isNullOrEmpty() && !s.isNullOrBlank()) {
                        requireView().findViewById<ImageView>(R.id.send_img)
                            .setColorFilter(Color.parseColor("#008DAD"));
                        requireView().findViewById<View>(R.id.send_button_frame)
                            .setBackgroundColor(
                                Color.parseColor("#E0ECEC")
                            );
                        requireView().findViewById<View>(R.id.send_button_frame)
                            .setClickable(true);

                    } else {
                        requireView().findViewById<ImageView>(R.id.send_img)
                            .setColorFilter(Color.argb(255, 145, 145, 145));
                        requireView().findViewById<View>(R.id.send_button_frame)
                            .setClickable(false);
                        val attachmentMode =
                            requireView().findViewById<LinearLayout>(R.id.ll_attachment_controls)
                            .getVisibility() == View.VISIBLE;
                        if (!attachmentMode) {
                            requireView().findViewById<View>(R.id.send_button_frame)
                                .setBackgroundColor(
                                    Color.parseColor("#E0E0E0")
                                );
                        }
                    }
                }
            })
        // With attachment controls visible, the attachment views are passed for sendFile.
        // Otherwise the message field is sent and the button stays unclickable until onTextChanged
        // sees non-blank text again.
        requireView().findViewById<FrameLayout>(R.id.send_button_frame)
            .setOnClickListener {
                if (requireView().findViewById<LinearLayout>(R.id.ll_attachment_controls)
                        .getVisibility() == View.VISIBLE
                ) {
                    viewModel.sendFile(
                        sendContainerViews = FileSendContainerViews(
                            fileView = requireView().findViewById<LinearLayout>(
                                R.id.ll_attachment_controls
                            ), fileDescriptionView = requireView().findViewById<TextInputEditText>(
                                R.id.file_message_edittext
                            ), sendButtonView = requireView().findViewById<View>(
                                R.id.send_button_frame
                            )
                        ),
                        conversationId = applicationPreferences.conversationId,
                        driverName = applicationPreferences.drivername!!
                    )

                } else {
                    viewModel.sendMessage(
                        sendMessageView = requireView().findViewById<EditText>(R.id.message_field),
                        conversationId = applicationPreferences.conversationId,
                        driverName = applicationPreferences.drivername!!
                    )
                    requireView().findViewById<View>(R.id.send_button_frame).setClickable(false);
                }
            }

        // When checkCameraPermission returns false, nothing opens here. The CAMERA_REQUEST branch
        // of onRequestPermissionsResult opens the camera when its grant results pass.
        requireView().findViewById<FrameLayout>(R.id.photo_button_frame)
            .setOnClickListener(View.OnClickListener {
                if (checkCameraPermission(requireContext())) {
                    openCamera()
                }
            })

        requireView().findViewById<FrameLayout>(R.id.file_attach_button_frame)
            .setOnClickListener(View.OnClickListener {
                // Same pattern as the camera button: on a grant result, the FILE_PICKER_REQUEST
                // branch calls openFilePicker.
                if (checkMediaStorageReadPermission(requireContext())) {
                    openFilePicker()
                }
            })

        // The initial list is registered through observeOnce, while newMessage and errors use
        // observe, which keeps them active for the view's lifetime.
        viewModel.messages.observeOnce(viewLifecycleOwner, messagesObserver)
        viewModel.newMessage.observe(viewLifecycleOwner, newMessageObserver)
        viewModel.errors.observe(
            viewLifecycleOwner,
            object : Observer<CommunicationViewModel.ErrorState> {
                // Each handled error deletes a left-over photo or file copy if it still exists on
                // disk. Server and connection errors each raise their own snackbar.
                override fun onChanged(errors: CommunicationViewModel.ErrorState?) = run {
                    errors!!.photoPath?.getContentIfNotHandled()?.let { image -> File(image) }
                        ?.let { if (it.exists()) it.delete() }

                    errors!!.file?.getContentIfNotHandled()?.let { if (it.exists()) it.delete() }
                    if (errors!!.serverError?.getContentIfNotHandled() != null) {
                        showSnackbar(R.string.unexpected_server_error)
                    }
                    if (errors!!.connectionError?.getContentIfNotHandled() != null) {
                        showSnackbar(R.string.check_connection)
                    }
                }
            })

        // Runs after all observers are attached.
        viewModel.loadMessages()

        // The launcher is registered here and used by openCamera. A RESULT_OK result whose
        // "photo_path" extra is present goes to sendCameraFile, and a result without that extra is
        // ignored.
        cameraResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), object : ActivityResultCallback<ActivityResult> {
                override fun onActivityResult(result: ActivityResult?) = run {
                    val resultCode = result!!.resultCode
                    val data: Intent? = result.data

                    if (resultCode == Activity.RESULT_OK && data != null) {
                        data.getStringExtra("photo_path")?.let {
                            viewModel.sendCameraFile(
                                filePath = it,
                                conversationId = applicationPreferences.conversationId,
                                driverName = applicationPreferences.drivername!!
                            )
                        }
                    }
                }

            })
    }

    /**
     * Shared by every instance, because the field sits in the companion object.
     */
    override fun onResume() {
        super.onResume()
        // The shared static flag is true from onResume until the next onPause.
        isInForeground = true
    }

    /**
     * Cleared on each pause, so the flag is false whenever no instance is between onResume and
     * onPause.
     */
    override fun onPause() {
        super.onPause()
        isInForeground = false
    }

    /**
     * Code 0 completes or rejects the pending location request, and the camera and picker codes
     * repeat their action on a grant. On denial, a false rationale result shows the
     * never-ask-again toast, and otherwise the plain denial toast is shown.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            0 -> {
                if (PermissionUtils.verifyPermissions(*grantResults)) {
                    PermissionDispatcher.permissionLocation?.grant()
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PermissionDispatcher.locationPermissions)) {
                    Toast.makeText(
                        activity,
                        R.string.permission_camera_never_ask_again_denied,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        activity,
                        R.string.permission_camera_denied_message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // The pending request is cleared whatever the outcome, so it cannot be granted
                // later from a stale state.
                PermissionDispatcher.permissionLocation = null
            }
            CAMERA_REQUEST -> {
                if (PermissionUtils.verifyPermissions(*grantResults)) {
                    openCamera()
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PermissionDispatcher.cameraPermissions)) {
                    Toast.makeText(
                        activity,
                        R.string.permission_camera_never_ask_again_denied,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        activity,
                        R.string.permission_camera_denied_message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            FILE_PICKER_REQUEST -> {
                if (PermissionUtils.verifyPermissions(*grantResults)) {
                    openFilePicker()
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PermissionDispatcher.filePickerPermissions)) {
                    Toast.makeText(
                        activity,
                        R.string.permission_camera_never_ask_again_denied,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        activity,
                        R.string.permission_camera_denied_message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            else -> Unit
        }
    }

    /**
     * Every configuration change shows the attachment controls, which also switches the send
     * button to the sendFile path.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        requireView().findViewById<LinearLayout>(R.id.ll_attachment_controls)
            .setVisibility(View.VISIBLE);
    }

    companion object {
        @JvmField
        var isInForeground: Boolean = false
    }

}
