package apk.drivers.common.provider

import com.here.android.mpa.common.PositioningManager

/**
 * The HERE positioning manager the navigation reads the vehicle's position from.
 */
class PositioningProvider(val manager: PositioningManager)
