/*
 * handle builds the rows in a fixed order and then swaps them into the PlaceHolderView. The three
 * charted figures come first, then the summary-only figures through the fragment's formatting
 * helpers. Chart points come from the periods of all drivers taken in turn. A fragment without a
 * view drops the rows.
 */
package core.app.ui.base

import android.view.View
import apk.drivers.R
import apk.drivers.repository.data.eco.EcoData
import apk.drivers.repository.data.eco.EcoResponse
import apk.drivers.view.eco.EcoFragment
import chart.view.data.model.ChartEntry
import com.mindorks.placeholderview.PlaceHolderView
import core.app.ui.base.item.ParamItem

/**
 * Turns a report into the screen's rows: the summary's figures, and for some of them a chart of
 * the figure per period. Figures the server leaves out (nothing driven) give no row.
 */
class EcoDataHandler(private val fragment: EcoFragment) {

    fun handle(eco: EcoResponse) {
        val summary = eco.summary?.data
        // Drivers' periods are flattened in order: two drivers with 3 and 2 periods give 5 points
        // indexed 0 to 4, and a driver with null periods adds none.
        val periods = eco.drivers.flatMap { it.periods.orEmpty() }.map { it.data }
        val list = ArrayList<ParamItem>()
        addAxis(list, R.string.eco_fuel_consumption, periods, summary) { it.fuelConsumptionRate }
        addAxis(list, R.string.eco_average_speed, periods, summary) { it.averageSpeed }
        addAxis(list, R.string.eco_overspeeding, periods, summary) { it.overspeedingPercentage }
        with(fragment) {
            addDecimalParam(list, R.string.eco_fuel_wasting, summary?.fuelWastingRate)
            addFormattedParam(list, R.string.eco_wasted_fuel, summary?.wastedFuelPercentage)
            addFormattedParam(list, R.string.eco_cruise_control, summary?.cruiseControlPercentage)
            addFormattedParam(list, R.string.eco_excess_idling, summary?.excessIdlingPercentage)
            addFormattedParam(list, R.string.eco_rpm_in_red_band, summary?.rpmInRedBandPercentage)
            addDecimalParam(list, R.string.eco_harsh_acceleration, summary?.harshAccelerationEventRate)
            addDecimalParam(list, R.string.eco_harsh_braking, summary?.harshBrakingEventRate)
            addDecimalParam(list, R.string.eco_extreme_braking, summary?.extremeBrakingEventRate)
            addDecimalParam(list, R.string.eco_dangerous_driving, summary?.dangerousDrivingPointRate)
            addNumberParam(list, R.string.eco_maximum_speed, summary?.maximumSpeed)
            addNumberParam(list, R.string.eco_maximum_rpm, summary?.maximumRpm)
        }
        // Rows are built before this check, but nothing is shown if the fragment's view is already
        // gone.
        val view = fragment.view ?: return
        // the range was disabled while it loaded
        view.findViewById<View>(R.id.date_range).isEnabled = true
        view.findViewById<PlaceHolderView>(R.id.eco_view).apply {
            // Cleared first so a new report replaces the old rows instead of appending to them.
            removeAllViews()
            list.forEach { addView(it) }
        }
    }

    /**
     * The same figure getter reads every period and the summary, so each chart and its headline
     * value always show one figure; a missing period or summary passes null on.
     */
    private fun addAxis(list: ArrayList<ParamItem>, labelCode: Int, periods: List<EcoData?>, summary: EcoData?, figure: (EcoData) -> Double?) {
        val points = ArrayList<ChartEntry>()
        // The x index is the position in the flattened list, not a period number of the driver.
        periods.forEachIndexed { i, data -> fragment.addPoint(points, i, data?.let(figure)) }
        fragment.addAxisParam(list, labelCode, points, summary?.let(figure))
    }
}
