package app.drivers.view.camera

import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import apk.drivers.R
import apk.drivers.view.camera.CameraActivity

/**
 * The capture's result (on the camera thread): a saved photo turns the screen to send / back;
 * a failed one lets the driver take another.
 */
class PhotoSavedListener(private val activity: CameraActivity) : ImageCapture.OnImageSavedCallback {

    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        activity.runOnUiThread {
            listOf(R.id.btn_take_picture, R.id.btn_flash_settings, R.id.btn_close)
                .forEach { activity.findViewById<ImageView>(it).visibility = View.GONE }
            listOf(R.id.btn_back, R.id.btn_send)
                .forEach { activity.findViewById<ImageView>(it).visibility = View.VISIBLE }
        }
    }

    override fun onError(exception: ImageCaptureException) {
        Log.e("CameraXOnTrack", "Photo capture failed", exception)
        activity.runOnUiThread { activity.findViewById<ImageView>(R.id.btn_take_picture).isEnabled = true }
    }
}
