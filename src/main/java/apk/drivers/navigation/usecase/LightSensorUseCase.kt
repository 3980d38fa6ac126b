package apk.drivers.navigation.usecase

import android.content.Context

/**
 * Daylight by the ambient light sensor of [context]'s device.
 */
class LightSensorUseCase(val context: Context) {

    fun isDaylight(lux: Float) = lux >= DAYLIGHT_LUX

    private companion object {
        /** Twilight gives around 10 lux, an overcast day thousands. */
        const val DAYLIGHT_LUX = 30f
    }
}
