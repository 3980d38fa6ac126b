package apk.drivers.ui.task.util

import app.core.ui.common.format.DurationFormatter

object Tools {
    /** A driving time in seconds as the app writes durations. */
    fun durationToString(duration: Long?): String? = DurationFormatter.format(duration)
}
