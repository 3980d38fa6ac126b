package shared.drivers.data.task.format

import app.core.ui.common.format.DurationFormatter

/**
 * Formats the time left until arrival (seconds) as the app writes durations.
 */
object ArrivalFormatter {
    fun format(duration: Long?): String = DurationFormatter.format(duration).toString()
}
