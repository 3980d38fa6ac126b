package apk.drivers.view.communication

import android.Manifest
import android.os.Build
import permissions.dispatcher.GrantableRequest

/**
 * The permissions each chat action needs, and a location request waiting for its answer.
 */
object PermissionDispatcher {

    var permissionLocation: GrantableRequest? = null

    val locationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    val cameraPermissions = arrayOf(Manifest.permission.CAMERA)

    /** The document picker needs no permission from Android 13 on. */
    val filePickerPermissions: Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) emptyArray()
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
}
