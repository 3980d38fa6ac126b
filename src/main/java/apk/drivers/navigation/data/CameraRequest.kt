package apk.drivers.navigation.data

import com.here.android.mpa.common.GeoCoordinate

/**
 * Whether the camera follows the drive again, and where the vehicle was when it was asked.
 */
data class CameraRequest(val isActive: Boolean, val position: GeoCoordinate)
