/*
 * A PlaceholderView item for one report figure. The library binds the @View fields from
 * eco_param_axis_view before it calls the @Resolve method. That method writes the label, the total
 * and the chart data into the bound views.
 */
package apk.drivers.view.eco.holder

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import apk.drivers.R
import app.main.ui.list.item.Resolvable
import chart.view.BarChartView
import chart.view.data.model.ChartEntry
import com.mindorks.placeholderview.annotations.Layout
import com.mindorks.placeholderview.annotations.Resolve
import com.mindorks.placeholderview.annotations.View

/**
 * A report row with the total [value] and a small chart of the figure per period.
 */
@Layout(R.layout.eco_param_axis_view)
class EcoParamAxis(
    private val context: Context,
    val label: String,
    val entries: ArrayList<ChartEntry>,
    val value: Double?
) : Resolvable {

    @View(R.id.tv_eco_axis_name)
    lateinit var tvName: TextView

    @View(R.id.tv_eco_axis_info)
    lateinit var tvValue: TextView

    @View(R.id.eco_axis_chart)
    lateinit var chart: BarChartView

    @Resolve
    fun onResolved() {
        tvName.text = label
        // Rounds to one decimal in the default locale, so 12.345 shows as "12.3". A null value
        // clears the text.
        tvValue.text = value?.let { String.format("%.1f", it) }
        // The bars are drawn in the app's primary colour.
        chart.color = ContextCompat.getColor(context, R.color.primary)
        chart.entries = entries
    }
}
