package apk.drivers.navigation

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import apk.drivers.Drive
import apk.drivers.MainActivity
import apk.drivers.R
import app.core.data.repository.TrackRepository
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.here.android.mpa.guidance.NavigationManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp")
class ScratchTest {
    @Test
    fun scratch() {
        val stub = Drive.start()
        Drive.app.graph.get<TrackRepository>().login("7001", "jan.novak", "truck101").blockingGet()
        shadowOf(Drive.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.getNavigationHost().navController
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 50.04; longitude = 14.50; time = System.currentTimeMillis() }
        shadowOf(Drive.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        Drive.waitFor { Drive.text(main, "Prague depot → Vienna (Simmering)") != null }
        (Drive.text(main, "Prague depot → Vienna (Simmering)")!!.parent as View).performClick()
        Drive.waitFor { (main.findViewById<ListView>(R.id.lv_waypoints)?.childCount ?: 0) > 0 }
        val list = main.findViewById<ListView>(R.id.lv_waypoints)
        list.getChildAt(0).findViewById<View>(R.id.waypoint_navigate).performClick()
        println("DBG clicked")
        val sheet = { main.findViewById<View>(R.id.bottom_sheet)?.let { BottomSheetBehavior.from(it) } }
        repeat(40) { i ->
            val t = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val t2 = System.currentTimeMillis()
            println("DBG $i idle ${t2 - t} ms state=${sheet()?.state} peek=${sheet()?.peekHeight} dest=${nav.currentDestination?.label ?: nav.currentDestination?.id} instr=${main.findViewById<TextView>(R.id.nav_maneuver_instruction)?.text} dist=${main.findViewById<TextView>(R.id.nav_maneuver_distance)?.text} eta=${main.findViewById<TextView>(R.id.nav_eta_remaining)?.text}")
            Thread.sleep(300)
        }
        NavigationManager.getInstance().stop()
        stub.stop()
    }
}
