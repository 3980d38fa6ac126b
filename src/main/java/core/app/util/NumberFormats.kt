package core.app.util

import java.text.NumberFormat

object NumberFormats {

    /** Grouped digits and at most two decimals, in the default locale: 2276.5 is "2,276.5". */
    fun format(value: Double): String =
        NumberFormat.getNumberInstance().apply { maximumFractionDigits = 2 }.format(value)
}
