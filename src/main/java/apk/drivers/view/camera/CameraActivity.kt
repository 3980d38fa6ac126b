/*
 * Runs a full-screen CameraX screen that lets the user take one photo and either discard it or
 * return its path to the caller. On create, it waits for the preview view to be laid out and then
 * builds the preview, analysis and capture use cases. It hands the back-camera selector to
 * CameraReadyListener, which runs once the provider future completes. The companion functions take
 * the activity and write its lateinit fields, so the flash button and the shutter both rely on
 * bindCamera having set imageCapture first. The shutter writes a JPEG named after the current UTC
 * instant on a single worker thread and reports to PhotoSavedListener.
 */
package apk.drivers.view.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.util.Rational
import android.util.Size
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import apk.drivers.R

import app.drivers.view.camera.CameraReadyListener
import app.drivers.view.camera.CloseDialogListener
import app.drivers.view.camera.PhotoSavedListener

import org.joda.time.DateTimeZone

import com.google.common.util.concurrent.ListenableFuture

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import androidx.camera.core.CameraControl
import androidx.camera.core.Camera

@SuppressLint("RestrictedApi")
/**
 * Class representing the camera activity view.
 */
class CameraActivity : AppCompatActivity() {

    /**
     * Tracks the flash button's state; the button handler keeps it in step with the ImageCapture
     * flash constant it applies.
     */
    enum class FlashMode {
        ON, OFF, AUTO
    }

    // Properties of the camera
    internal lateinit var preview: Preview
    /**
     * Assigned only in bindCamera's camera-present branch; reading it before that assignment
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var imageCapture: ImageCapture
    internal lateinit var imageAnalysis: ImageAnalysis
    internal lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    /**
     * One worker thread, so analysis frames and capture callbacks run one at a time; onDestroy
     * shuts it down.
     */
    private val cameraExecutor: ExecutorService =  Executors.newSingleThreadExecutor()
    internal var camera: Camera? = null
    internal var cameraControl: CameraControl? = null
    /**
     * Holds the file chosen by the latest takePhoto call and stays null until then; back deletes
     * it and send returns its path.
     */
    private var photoFile: File? = null
    /**
     * Starts at ON to match the FLASH_MODE_ON that bindCamera builds into imageCapture.
     */
    private var flashMode: FlashMode = FlashMode.ON

    /**
     * @return void
     * 
     * Create the screen layout and activity process.
     * 
     * @param savedInstanceState last state saved.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_camera)

        // Obtained here but only listened to in bindCamera, after the use cases exist.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        // Check if camera is available
        findViewById<PreviewView>(R.id.texture).post {
            // Posting defers binding until the preview view is attached, so its display, read for
            // the rotation, is available.
            bindCamera(this)
        }

        // Take photo listener
        findViewById<ImageView>(R.id.btn_take_picture).apply {
            isEnabled = true
            setOnClickListener {
                // Disabling the button stops repeated taps from starting overlapping captures into
                // different files.
                isEnabled = false
                takePhoto(this@CameraActivity)
            }
        }

        // Close camera listener
        findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            finish()
        }

        // Flash state listener
        findViewById<ImageView>(R.id.btn_flash_settings).setOnClickListener {
            // Cycles ON to OFF to AUTO and back to ON; each step swaps the icon and pushes the
            // matching mode into the capture use case.
            when (flashMode) {
                FlashMode.ON -> {
                    flashMode = FlashMode.OFF
                    findViewById<ImageView>(R.id.btn_flash_settings).setImageDrawable(
                        ContextCompat.getDrawable(this, R.drawable.flash_off)
                    )
                    getImageCapture(this).flashMode = ImageCapture.FLASH_MODE_OFF
                }
                FlashMode.OFF -> {
                    flashMode = FlashMode.AUTO
                    findViewById<ImageView>(R.id.btn_flash_settings).setImageDrawable(
                        ContextCompat.getDrawable(this, R.drawable.flash_auto)
                    )
                    getImageCapture(this).flashMode = ImageCapture.FLASH_MODE_AUTO
                }
                FlashMode.AUTO -> {
                    flashMode = FlashMode.ON
                    findViewById<ImageView>(R.id.btn_flash_settings).setImageDrawable(
                        ContextCompat.getDrawable(this, R.drawable.flash_on)
                    )
                    getImageCapture(this).flashMode = ImageCapture.FLASH_MODE_ON
                }
            }
        }

        /**
        * When the photo is taken, received and prompted,
        * cancel it and back to camera.
        */
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            // Deletes the pending photo before returning, so a discarded shot leaves no file
            // behind.
            photoFile?.let { photoFile -> photoFile.delete() }
            onBackPressed()
        }

        /**
         * Return the path of the taken photo to the caller.
         */
        findViewById<ImageView>(R.id.btn_send).setOnClickListener {
            // With no photo taken, finish runs without setResult, and the caller gets the default
            // RESULT_CANCELED.
            photoFile?.let { photoFile ->
                val intentData = Intent()
                intentData.putExtra("photo_path", photoFile.absolutePath)
                setResult(RESULT_OK, intentData)
            }
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Queued analysis or capture work may still complete, but no new tasks are accepted.
        cameraExecutor.shutdown()
    }

    /**
     * Analyzer logging the average luminosity of the camera frames,
     * at most once per second.
     */
    private class LuminosityAnalyzer : ImageAnalysis.Analyzer {
        private var lastAnalysisTime = 0L

        override fun analyze(image: ImageProxy) {
            val currentTime = System.currentTimeMillis()
            // Throttles logging to once per second: after an analysis at t=10000 ms, a frame at
            // 10999 is skipped and one at 11000 is analysed. The initial 0 lets the first frame
            // through.
            if (currentTime - lastAnalysisTime >= TimeUnit.SECONDS.toMillis(1)) {
                // In the default YUV_420_888 format, plane 0 holds luminance; rewind rereads it
                // from the start.
                val buffer = image.planes[0].buffer
                buffer.rewind()
                val data = ByteArray(buffer.remaining()).also(buffer::get)
                // Masking turns signed bytes into 0..255, for example -1 into 255, so the average
                // lies in 0..255.
                val pixels = data.map { it.toInt() and 0xFF }
                val luma = pixels.average()
                Log.d("CameraXOnTrack", "Average luminosity: $luma")
                lastAnalysisTime = currentTime
            }
            // Every frame is closed, even skipped ones; an unclosed ImageProxy stops CameraX from
            // delivering further frames.
            image.close()
        }
    }

   companion object {

        /**
         * @return ImageCapture
         * 
         * Get the image capture use case of the activity.
         * 
         * @param context the activity context.
         * @return ImageCapture the image capture use case.
         */
        private fun getImageCapture(context: CameraActivity) : ImageCapture {
            return context.imageCapture
        }

        /**
         * @return void
         * 
         * Set up the camera use cases of the activity, or show an error
         * dialog when the device has no camera.
         * 
         * @param context the activity context.
         * @return void
         */
        private fun bindCamera(context: CameraActivity) {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // An empty camera id list means no usable camera, so a non-cancelable dialog offers
            // only close.
            if (manager.cameraIdList.isEmpty()) {
                // Device does not have a camera
                val builder = AlertDialog.Builder(
                    ContextThemeWrapper(context, R.style.AlertDialogTheme)
                )
                builder.setTitle(R.string.camera_access_error_title)
                builder.setMessage(R.string.camera_access_error_message)
                builder.setPositiveButton(
                    R.string.close,
                    CloseDialogListener(context)
                )
                builder.setCancelable(false)
                builder.create().show()
            } else {
                // Device has camera
                val size = Size(2048, 1232)
                val preview = Preview.Builder().run {
                    // Rational(2048, 1232).toInt() truncates about 1.66 to 1, and that int is what
                    // setTargetAspectRatio receives; it equals AspectRatio.RATIO_16_9.
                    setTargetAspectRatio(Rational(size.width, size.height).toInt())
                    setTargetRotation(context.findViewById<PreviewView>(R.id.texture).display.rotation)
                    build()
                }
                context.preview = preview
                preview.setSurfaceProvider(context.findViewById<PreviewView>(R.id.texture).surfaceProvider)
        
                val imageAnalysis = ImageAnalysis.Builder().run {
                    // While the analyzer is busy, older frames are dropped and only the newest
                    // waits.
                    setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    build()
                }
                context.imageAnalysis = imageAnalysis
                imageAnalysis.setAnalyzer(context.cameraExecutor, LuminosityAnalyzer())
        
                val imageCapture = ImageCapture.Builder().run {
                    // Favours shutter speed over image quality; the initial flash setting matches
                    // the activity's starting flashMode.
                    setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    setFlashMode(ImageCapture.FLASH_MODE_ON)
                    setTargetAspectRatio(Rational(size.width, size.height).toInt())
                    build()
                }
                // Assigned before the provider listener is added, so the field is set by the time
                // that listener runs.
                context.imageCapture = imageCapture
                
                // Select back camera
                val cameraSelector = CameraSelector.Builder()
                            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                            .build()
        
                // Bind camera
                context.cameraProviderFuture.addListener(
                    CameraReadyListener(context, cameraSelector),
                    ContextCompat.getMainExecutor(context)
                )
            }
        }

        /**
         * @return void
         * 
         * Take a photo of the current camera frame.
         * 
         * @param context the activity context.
         * @return void
         */
        private fun takePhoto(context: CameraActivity) {
            // Prepare file to receive image
            val dataDirectory = Environment.getDataDirectory()
            // The absolute path of the system data directory is passed as the subfolder type, so
            // photos land in a nested folder under the app's external files directory.
            val photoDirectory = context.getExternalFilesDir(dataDirectory.absolutePath)
            // The file name is the ISO-8601 text of the current UTC instant, including
            // milliseconds, plus .jpg, so shots taken in different milliseconds get different
            // names.
            val photoPath = "$photoDirectory/" + (org.joda.time.DateTime.now(DateTimeZone.UTC)) + ".jpg"
            val photoFile = File(photoPath)
            // Stored before capture starts, so the back and send buttons act on this file even
            // while saving is in progress.
            context.photoFile = photoFile

            // Take photo
            val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
            // The save callbacks run on cameraExecutor, not on the main thread.
            context.imageCapture.takePicture(
                outputOptions,
                context.cameraExecutor,
                PhotoSavedListener(context)
            )
        }

    }
}
