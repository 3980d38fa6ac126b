/*
 * Wraps the device light sensor as an Observable of day/night flags. On subscribe it registers a
 * listener that maps each reading through LightSensorUseCase. It unregisters the listener when the
 * subscription is disposed.
 */
package apk.drivers.navigation.usecase

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Whether it is daylight, on each light sensor reading; completes at once without a sensor.
 */
class LightSensorEmitter(private val lightSensorUseCase: LightSensorUseCase) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val sensorManager = lightSensorUseCase.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // With no light sensor, the stream completes without emitting.
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) ?: return emitter.onComplete()
        val listener = object : SensorEventListener {
            // For a light sensor, values[0] is lux: 45 gives true and 12 gives false against the
            // 30 lux threshold.
            override fun onSensorChanged(event: SensorEvent) = emitter.onNext(lightSensorUseCase.isDaylight(event.values[0]))

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
        }
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        // Without this, the listener would keep the sensor active after disposal.
        emitter.setCancellable { sensorManager.unregisterListener(listener) }
    }
}
