package apk.drivers.view.eco

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import apk.drivers.Drive
import apk.drivers.MainActivity
import apk.drivers.R
import apk.drivers.remote.services.OnTrackApi
import apk.drivers.repository.data.eco.EcoResponse
import chart.view.BarChartView
import com.google.gson.Gson
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/** The eco-driving report, and the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h1000dp")
class EcoReportTest {

    @get:Rule
    val stub = Drive.ApiStandIn(signedIn = true)
    private lateinit var main: MainActivity

    @Before
    fun openMainScreen() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Fails unless exactly one EcoFragment is among the navigation host's children, so it is
     * usable only while the report screen is shown.
     */
    private val eco get() = main.getNavigationHost().childFragmentManager.fragments.filterIsInstance<EcoFragment>().single()

    /** Label and value of each report row, with the number of bars its chart shows. */
    private fun rows(): List<String> = Drive.views(main.findViewById(R.id.eco_view)).filter { it.id == R.id.tv_eco_name || it.id == R.id.tv_eco_axis_name }
        .map { name ->
            val row = name.parent as View
            // Plain rows pair tv_eco_name with tv_eco_info, and chart rows pair tv_eco_axis_name
            // with tv_eco_axis_info.
            val value = row.findViewById<TextView>(if (name.id == R.id.tv_eco_name) R.id.tv_eco_info else R.id.tv_eco_axis_info).text
            // Only chart rows get a bar count, taken from the BarChartView in the row's parent;
            // plain rows get an empty suffix.
            val chart = if (name.id == R.id.tv_eco_name) "" else " ${(row.parent as View).findViewById<BarChartView>(R.id.eco_axis_chart).entries.size} bars"
            "${(name as TextView).text}: $value$chart"
        }

    /** Waits until the report for [range] is shown (the range is disabled while it loads). */
    private fun loaded(range: String) = Drive.waitFor {
        // A report counts as loaded when the range label shows the expected text and is enabled
        // again, the view model holds a response, and the eco view has no pending layout, so
        // rows() reads settled views.
        main.findViewById<TextView?>(R.id.date_range)?.let { it.text == range && it.isEnabled } == true &&
            eco.viewModel.ecoLiveData.value != null && !main.findViewById<View>(R.id.eco_view).isLayoutRequested
    }

    /**
     * The start of the day daysAgo days back. Its yyyy-MM-dd form is what the dialog's day cells
     * carry as content description.
     */
    private fun day(daysAgo: Int) = DateTime().withTimeAtStartOfDay().minusDays(daysAgo)

    /** The driver opens the range dialog, taps the given days and confirms. */
    private fun choose(vararg daysAgo: Int) {
        main.findViewById<View>(R.id.date_range).performClick()
        Drive.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        daysAgo.forEach { ago ->
            Drive.views(dialog).single { it.contentDescription == day(ago).toString("yyyy-MM-dd") }.performClick()
        }
        dialog.findViewById<View>(R.id.btn_select_range).performClick()
    }

    private fun render(activity: Activity, file: File) {
        val root = activity.window.decorView
        // The decor view must already be laid out, since createBitmap throws on a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun reportForTheDefaultRangeThenAChosenRangeThenARangeWithoutData() {
        Drive.waitFor { main.findViewById<View>(R.id.toolbar_other)?.isShown == true }
        main.findViewById<View>(R.id.toolbar_other).performClick()
        Drive.waitFor { Drive.text(main, "Eco-driving") != null }
        main.findViewById<View>(R.id.other_eco_driving_button).performClick()

        val now = DateTime()
        // The default range runs from two weeks back to today.
        loaded("${now.minusWeeks(2).toString("yyyy-MM-dd")} - ${now.toString("yyyy-MM-dd")}")
        val report = eco.viewModel.ecoLiveData.value!!.summary!!.data!!
        // One decimal in the default locale, because the assertions compare formatted text.
        val f = { value: Double? -> String.format("%.1f", value) }
        // The first three rows carry charts. Maximum speed is shown as a whole number, and maximum
        // RPM with grouping separators.
        assertEquals(listOf(
            "Fuel consumption (l/100 km): ${f(report.fuelConsumptionRate)} 14 bars",
            "Average speed (km/h): ${f(report.averageSpeed)} 14 bars",
            "Overspeeding (% of driving time): ${f(report.overspeedingPercentage)} 14 bars",
            "Wasted fuel (l/100 km): ${f(report.fuelWastingRate)}",
            "Wasted fuel (% of fuel used): ${f(report.wastedFuelPercentage)}",
            "Cruise control (% of driving time): ${f(report.cruiseControlPercentage)}",
            "Excess idling (% of idling time): ${f(report.excessIdlingPercentage)}",
            "RPM in the red band (% of driving time): ${f(report.rpmInRedBandPercentage)}",
            "Harsh accelerations per 100 km: ${f(report.harshAccelerationEventRate)}",
            "Harsh braking per 100 km: ${f(report.harshBrakingEventRate)}",
            "Extreme braking per 100 km: ${f(report.extremeBrakingEventRate)}",
            "Dangerous driving points per 100 km: ${f(report.dangerousDrivingPointRate)}",
            "Maximum speed (km/h): ${report.maximumSpeed!!.toInt()}",
            "Maximum RPM: ${String.format("%,d", report.maximumRpm!!.toInt())}"), rows())
        render(main, File("target/eco/report.png"))

        choose(5, 3)
        loaded("${day(5).toString("yyyy-MM-dd")} - ${day(3).toString("yyyy-MM-dd")}")
        // The sums are fetched for the same period the report covers: from the start of day 5 ago
        // to one second before day 2 ago, that is 23:59:59 of day 3 ago.
        val sums = Drive.app.graph.get<OnTrackApi>()
            .getEcoDriving(day(5), day(2).minusSeconds(1), 101, 24, "ADVANCED").blockingGet().summary!!.data!!
        val shown = rows()
        assertEquals(14, shown.size)
        assertEquals("Fuel consumption (l/100 km): ${f(sums.fuelConsumptionRate)} 3 bars", shown[0])
        assertEquals("Maximum speed (km/h): ${sums.maximumSpeed!!.toInt()}", shown[12])
        render(main, File("target/eco/three-days.png"))

        // A range about a hundred days back yields no rows at all, and the view model must log
        // nothing while handling it.
        choose(100, 98)
        loaded("${day(100).toString("yyyy-MM-dd")} - ${day(98).toString("yyyy-MM-dd")}")
        assertEquals(emptyList<String>(), rows())
        assertTrue(ShadowLog.getLogsForTag("EcoViewModel").isEmpty())
    }

    @Test
    fun rowsOnlyForPresentValuesAndChartRowsOnlyWithPoints() {
        // Navigating directly skips the toolbar menu. The wait makes sure a first report has
        // loaded before the test replaces its data.
        main.getNavigationHost().navController.navigate(R.id.ecoDrivingFragment)
        Drive.waitFor { rows().isNotEmpty() }
        // an average speed without points gets no row; a chart with a point but no total does
        eco.viewModel.ecoLiveData.value = Gson().fromJson("""{"summary": {"data": {"averageSpeed": 50, "maximumSpeed": 90}},
            "drivers": [{"periods": [{"data": {"fuelConsumptionRate": 30}}, {"data": {}}, {}]}]}""", EcoResponse::class.java)
        // The summary has averageSpeed and maximumSpeed but no fuel total. Of the three periods,
        // only the first adds a fuel point. So exactly two rows appear: fuel consumption with an
        // empty value and 1 bar, and maximum speed 90.
        Drive.waitFor { rows().size == 2 }
        assertEquals(listOf("Fuel consumption (l/100 km):  1 bars", "Maximum speed (km/h): 90"), rows())
    }

    @Test
    fun rangeEndsAtTheLastSecondOfItsLastDayEvenForASingleDate() {
        main.getNavigationHost().navController.navigate(R.id.ecoDrivingFragment)
        Drive.waitFor { rows().isNotEmpty() }
        // Default-locale parser for the format the date strings below use.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        for ((dates, end) in listOf(
            listOf("2026-11-02 00:00:00", "2026-11-03 00:00:00", "2026-11-04 00:00:00") to "2026-11-04 23:59:59",
            listOf("2026-11-09 00:00:00") to "2026-11-09 23:59:59")) {
            // Sends the date list as the date_select fragment result, without going through the
            // dialog.
            eco.parentFragmentManager.setFragmentResult("date_select", bundleOf("dates" to ArrayList(dates)))
            // The last period must end at 23:59:59 of the last date sent, also when only one date
            // is sent; the first period must start at the first date.
            Drive.waitFor { eco.viewModel.ecoLiveData.value!!.drivers.single().periods!!.last().toDatetime == format.parse(end) }
            assertEquals(format.parse(dates.first()), eco.viewModel.ecoLiveData.value!!.drivers.single().periods!!.first().fromDatetime)
        }
    }
}
