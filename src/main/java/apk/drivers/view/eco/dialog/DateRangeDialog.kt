/*
 * Shows a full-screen dialog with a range calendar that spans six months back to tomorrow and is
 * preset to the "from" and "to" argument strings. onCreateView parses both arguments into fromDate
 * and toDate, then seeds the calendar with them. The select button posts the calendar's selected
 * dates, as formatted strings, under the fragment result key "date_select" and closes the dialog.
 */
package apk.drivers.view.eco.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import apk.drivers.R
import org.joda.time.DateTime
import com.savvi.rangedatepicker.CalendarPickerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateRangeDialog : DialogFragment() {
    var fromDate: DateTime? = null
    var toDate: DateTime? = null
    /**
     * Evaluated once, on first use in onCreateView; a missing or non-String "from" argument throws
     * IllegalArgumentException with message "from".
     */
    private val fromArg: String by lazy {
        requireNotNull(arguments?.get("from") as? String) { "from" }
    }
    private val toArg: String by lazy {
        requireNotNull(arguments?.get("to") as? String) { "to" }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.date_range_dialog, container)
        val calendarView = view.findViewById<CalendarPickerView>(R.id.calendar_view)

        // Parsing text that Joda cannot read throws here, before any listener or calendar setup
        // runs.
        fromDate = DateTime.parse(fromArg)
        toDate = DateTime.parse(toArg)
        view.findViewById<Button>(R.id.btn_select_range).setOnClickListener {
            setFragmentResult("date_select", bundleOf(
                "dates" to calendarView.selectedDates.map {
                    // Uses the device's default locale, for example "2024-03-05 00:00:00";
                    // receivers of "date_select" must parse this pattern.
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(it)
                }
            ))
            dismiss()
        }
        view.findViewById<Button>(R.id.btn_close_range).setOnClickListener {
            dismiss()
        }
        val today = DateTime()
        // Both preselected dates: start first, then end.
        val selectedDates = mutableListOf<Date>()
        this.fromDate?.let { selectedDates.add(it.toDate()) }
        // The end date is taken at the start of its day
        this.toDate?.let { selectedDates.add(it.withTime(0, 0, 0, 0).toDate()) }
        // Shown span is relative to now, e.g. six months before today up to tomorrow.
        val initializer = calendarView.init(today.minusMonths(6).toDate(), today.plusDays(1).toDate())
        // Switch the calendar to range selection
        initializer.inMode(CalendarPickerView.SelectionMode.RANGE)
        // Called after inMode so the two dates are taken as the start and end of a range.
        initializer.withSelectedDates(selectedDates)

        return view
    }

    override fun onResume() {
        super.onResume()
        // Reached only after the dialog exists; a null window would throw here.
        val window = dialog?.window!!
        val params = window.attributes
        // Set the width and height
        params.width = (WindowManager.LayoutParams.MATCH_PARENT)
        params.height = (WindowManager.LayoutParams.MATCH_PARENT)
        dialog?.window!!.attributes = params
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
