package apk.drivers.navigation

import apk.drivers.navigation.data.Distance
import apk.drivers.navigation.model.DistanceUnit

/**
 * A distance in metres for display: below a kilometre in whole tens of metres, from there in
 * kilometres with one decimal (written with the device's decimal separator).
 */
class DistanceRoundingUseCase {

    operator fun invoke(meters: Int): Distance {
        val tens = (meters + 5) / 10 * 10
        return if (tens < 1000) {
            Distance(tens.toString(), DistanceUnit.METERS.unit)
        } else {
            Distance("%.1f".format(meters / 1000.0), DistanceUnit.KILOMETERS.unit)
        }
    }
}
