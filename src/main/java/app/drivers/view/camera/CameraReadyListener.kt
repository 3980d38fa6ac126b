package app.drivers.view.camera

import android.util.Log
import androidx.camera.core.CameraSelector
import apk.drivers.view.camera.CameraActivity

/**
 * Runs when the camera provider is ready: binds the preview, capture and analysis use cases to the
 * activity's lifecycle.
 */
class CameraReadyListener(
    private val activity: CameraActivity,
    private val cameraSelector: CameraSelector
) : Runnable {

    override fun run() {
        try {
            val provider = activity.cameraProviderFuture.get()
            provider.unbindAll()
            val camera = provider.bindToLifecycle(
                activity, cameraSelector, activity.preview, activity.imageCapture, activity.imageAnalysis
            )
            activity.camera = camera
            activity.cameraControl = camera.cameraControl
        } catch (e: Exception) {
            Log.e("CameraXOnTrack", "Camera binding failed", e)
        }
    }
}
