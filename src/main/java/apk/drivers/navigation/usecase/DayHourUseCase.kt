package apk.drivers.navigation.usecase

import java.util.Calendar

/**
 * Day is from 6:00 until 20:00 local time.
 */
class DayHourUseCase {

    fun isDayHour(): Boolean = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) in 6 until 20
}
