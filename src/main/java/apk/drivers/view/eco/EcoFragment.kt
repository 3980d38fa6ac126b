/*
 * Shows eco data for a date range, by default the two weeks up to the fragment's creation, and
 * lets the user pick another range in a dialog. Tapping the range text navigates to the dialog
 * with from and to as strings. The dialog's "date_select" result comes back as "yyyy-MM-dd
 * HH:mm:ss" strings, which updateDates turns into a new range before reloading. The add helpers
 * turn nullable values into list items and skip nulls. The ViewModel's data goes to an
 * EcoDataObserver that gets this fragment through EcoDataHandler.
 */
package apk.drivers.view.eco

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import apk.drivers.R
import apk.drivers.view.eco.holder.EcoParam
import apk.drivers.view.eco.holder.EcoParamAxis
import apk.drivers.viewmodel.EcoViewModel
import chart.view.data.model.ChartEntry
import com.mindorks.placeholderview.PlaceHolderView
import app.core.ui.BaseFragment
import core.app.ui.base.EcoDataHandler
import core.app.ui.base.EcoDataObserver
import core.app.ui.base.item.ParamItem
import core.app.util.NumberFormats
import kotlinx.android.synthetic.main.eco_fragment.*
import kotlinx.android.synthetic.main.eco_fragment.view.*
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EcoFragment : BaseFragment() {
    override val layoutId: Int = R.layout.eco_fragment

    private var to: DateTime = DateTime()
    /**
     * Derived from the initial to, so it is exactly two weeks before creation time.
     */
    private var from: DateTime = to.minusWeeks(2)
    val viewModel: EcoViewModel by viewModels()
    private lateinit var placeholderView: PlaceHolderView
    private lateinit var dateRange: TextView

    /**
     * A null param returns null and adds no row; any other value is formatted by NumberFormats.
     */
    fun addNumberParam(list: ArrayList<ParamItem>, code: Int, param: Double?): Unit? {
        return param?.let {
            addParam(list, code, NumberFormats.format(it))
        }
    }

    /**
     * One decimal through String.format with the default locale, so 3.14159 becomes "3.1", or
     * "3,1" where a comma is the decimal mark.
     */
    fun addDecimalParam(list: ArrayList<ParamItem>, code: Int, param: Double?): Unit? {
        return param?.let {
            addParam(list, code, String.format("%.1f", it))
        }
    }

    /**
     * An axis item is added only when data has at least one point; param is passed on even if
     * null.
     */
    fun addAxisParam(list: ArrayList<ParamItem>, labelCode: Int, data: ArrayList<ChartEntry>, param: Double?) {
        if (data.isNotEmpty()) {
            list.add(EcoParamAxis(requireContext(), getString(labelCode), data, param))
        }
    }

    /**
     * Returns null for a null param; otherwise it returns the add result, which is true for an
     * ArrayList.
     */
    fun addPoint(data: ArrayList<ChartEntry>, code: Int, param: Double?): Boolean? {
        return param?.let {
            data.add(ChartEntry(code, it.toFloat()))
        }
    }

    fun addFormattedParam(list: ArrayList<ParamItem>, code: Int, param: Double?): Unit? {
        return param?.let {
            addParam(list, code, String.format("%.1f", it))
        }
    }

    fun addParam(list: ArrayList<ParamItem>, code: Int, value: String) {
        // The row is skipped when attachedContext is null.
        attachedContext?.getString(code)?.let {
            list.add(EcoParam(it, value))
        }
    }

    fun formatDateRange(): String {
        val formatter = DateTimeFormat.forPattern("yyyy-MM-dd")
        return formatter.print(from) + " - " + formatter.print(to)
    }

    /**
     * An empty list changes nothing. The first date is the start and keeps its own time of day;
     * the last date is the end. A single date at 08:00 gives 08:00 to 23:59:59 of that same day.
     */
    fun updateDates(dates: List<Date>) {
        if (dates.isNotEmpty()) {
            // A disabled TextView does not fire its click listener, so the range text stops
            // opening the dialog.
            dateRange.isEnabled = false
            from = DateTime(dates[0])
            if (dates.size > 1) {
                // The range ends at the last second of the last selected day
                to = DateTime(dates[dates.size - 1])
                        .withHourOfDay(23)
                        .withMinuteOfHour(59)
                        .withSecondOfMinute(59)
            } else {
                // A single date also ends at the last second of that day
                to = from.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59)
            }
            dateRange.text = formatDateRange()
            viewModel.loadEcoData(from, to)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load uses the default two-week range.
        viewModel.loadEcoData(from, to)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        eco_toolbar
                .setBackClickListener { findNavController().popBackStack() }
        placeholderView = view.eco_view
        dateRange = view.findViewById(R.id.date_range)
        dateRange.setOnClickListener {
            // from and to travel as DateTime toString text, the ISO form, under the keys "from"
            // and "to".
            findNavController().navigate(
                    R.id.action_show_dialog,
                    bundleOf(
                            "from" to from.toString(),
                            "to" to to.toString()
                    ),
                    null
            )
        }
        dateRange.text = formatDateRange()
        setFragmentResultListener("date_select") { _, bundle ->
            bundle.getStringArrayList("dates")?.map {
                // Parsing uses the default locale, and a string not in this pattern makes parse
                // throw.
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(it)!!
            }?.let {
                updateDates(it)
            }
        }
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and resume for a
        // new view.
        viewModel.ecoLiveData.observe(viewLifecycleOwner, EcoDataObserver(EcoDataHandler(this)))
    }
}
