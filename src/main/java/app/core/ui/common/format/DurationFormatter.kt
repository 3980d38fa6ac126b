package app.core.ui.common.format

/** A driving time in seconds as hours and minutes ("2 h 05 min", "45 min"); none gives "". */
object DurationFormatter {

    fun format(duration: Long?): String {
        if (duration == null) return ""
        val minutes = duration / 60
        return if (minutes >= 60) "%d h %02d min".format(minutes / 60, minutes % 60) else "$minutes min"
    }
}
