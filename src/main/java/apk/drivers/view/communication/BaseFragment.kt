package apk.drivers.view.communication

import android.content.Context
import permissions.dispatcher.PermissionUtils

/**
 * The chat screen's base: asks for the camera and file permissions with the request codes its
 * onRequestPermissionsResult handles (1 camera, 2 file picker).
 */
abstract class BaseFragment : apk.drivers.view.BaseFragment() {

    /** True when the camera may be used now; otherwise asks for it (answer under code 1). */
    fun checkCameraPermission(context: Context): Boolean =
        checkPermissions(context, PermissionDispatcher.cameraPermissions, CAMERA_REQUEST)

    /** True when files may be picked now; otherwise asks for it (answer under code 2). */
    fun checkMediaStorageReadPermission(context: Context): Boolean =
        checkPermissions(context, PermissionDispatcher.filePickerPermissions, FILE_PICKER_REQUEST)

    private fun checkPermissions(context: Context, permissions: Array<String>, requestCode: Int): Boolean {
        if (PermissionUtils.hasSelfPermissions(context, *permissions)) return true
        requestPermissions(permissions, requestCode)
        return false
    }

    companion object {
        const val CAMERA_REQUEST = 1
        const val FILE_PICKER_REQUEST = 2
    }
}
