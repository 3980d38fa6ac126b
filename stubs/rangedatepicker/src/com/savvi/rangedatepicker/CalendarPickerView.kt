// Stand-in for the range date picker (com.savvi.rangedatepicker), which no reachable registry serves.
package com.savvi.rangedatepicker

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Month grids of day cells from the day of [init]'s first date up to (not including) the day of
 * its last date. A tap selects a day; in RANGE mode a second tap on the same or a later day ends
 * the range, any other tap starts a new one. Selected dates are days at midnight, in order.
 */
class CalendarPickerView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

    enum class SelectionMode { SINGLE, RANGE }

    private val months = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val cells = ArrayList<TextView>()
    private var mode = SelectionMode.SINGLE
    private var start: Date? = null
    private var end: Date? = null

    val selectedDates: List<Date>
        get() = start?.let { first ->
            cells.map { it.tag as Date }.filter { !it.before(first) && !it.after(end ?: first) }
        } ?: emptyList()

    init {
        addView(months)
    }

    fun init(minDate: Date, maxDate: Date): FluentInitializer {
        months.removeAllViews()
        cells.clear()
        mode = SelectionMode.SINGLE
        start = null
        end = null
        val day = dayOf(minDate)
        val last = dayOf(maxDate).time
        var week: LinearLayout? = null
        while (day.time.before(last)) {
            if (week == null || day.get(Calendar.DAY_OF_MONTH) == 1) {
                week?.let { fill(it) }
                months.addView(TextView(context).apply {
                    text = SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(day.time)
                    setPadding(16, 24, 16, 8)
                    setTypeface(typeface, android.graphics.Typeface.BOLD)
                })
                months.addView(LinearLayout(context).apply {
                    val names = DateFormatSymbols.getInstance().shortWeekdays
                    for (i in 0 until 7) addView(cell(names[(day.firstDayOfWeek - 1 + i) % 7 + 1]))
                })
                week = newWeek(day)
            } else if (day.get(Calendar.DAY_OF_WEEK) == day.firstDayOfWeek) {
                fill(week)
                week = newWeek(day)
            }
            val date = day.time
            val cell = cell(day.get(Calendar.DAY_OF_MONTH).toString()).apply {
                tag = date
                contentDescription = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
                setOnClickListener { select(date) }
            }
            week.addView(cell)
            cells.add(cell)
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        week?.let { fill(it) }
        return FluentInitializer()
    }

    inner class FluentInitializer {
        fun inMode(mode: SelectionMode): FluentInitializer {
            this@CalendarPickerView.mode = mode
            return this
        }

        fun withSelectedDates(dates: Collection<Date>): FluentInitializer {
            dates.minOrNull()?.let { select(it) }
            if (dates.size > 1) select(dates.maxOrNull()!!)
            post { cells.firstOrNull { it.tag == start }?.let { scrollTo(0, (it.parent as LinearLayout).top) } }
            return this
        }
    }

    private fun select(date: Date) {
        val day = dayOf(date).time
        if (cells.none { it.tag == day }) return
        val first = start
        if (mode == SelectionMode.RANGE && first != null && end == null && !day.before(first)) {
            end = day
        } else {
            start = day
            end = null
        }
        val selected = selectedDates
        cells.forEach {
            val edge = it.tag == start || it.tag == end
            it.setBackgroundColor(if (edge) Color.rgb(21, 101, 192) else if (it.tag in selected) Color.rgb(187, 222, 251) else Color.TRANSPARENT)
            it.setTextColor(if (edge) Color.WHITE else Color.BLACK)
        }
    }

    /** A week row, with blank cells before [day] when it is not the week's first day. */
    private fun newWeek(day: Calendar): LinearLayout = LinearLayout(context).also { week ->
        months.addView(week)
        repeat((day.get(Calendar.DAY_OF_WEEK) - day.firstDayOfWeek + 7) % 7) { week.addView(cell("")) }
    }

    /** Blank cells after a week's last day keep the columns aligned. */
    private fun fill(week: LinearLayout) {
        while (week.childCount < 7) week.addView(cell(""))
    }

    private fun cell(text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setPadding(0, 20, 0, 20)
        setTextColor(Color.BLACK)
        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
    }

    private fun dayOf(date: Date): Calendar = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
