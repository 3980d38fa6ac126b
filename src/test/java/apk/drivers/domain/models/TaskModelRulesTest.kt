/*
 * Robolectric tests of the task model rules: address formatting, the waypoints and current leg a
 * task derives, Parcel round trips, the sort order of task views, and equality in hash sets. The
 * helpers build a task of three legs over waypoints 1 to 4. Each leg starts at a fresh but equal
 * copy of the previous leg's end waypoint.
 */
package apk.drivers.domain.models

import android.os.Parcel
import android.os.Parcelable
import apk.drivers.domain.models.task.Address
import apk.drivers.domain.models.task.BooleanParameter
import apk.drivers.domain.models.task.LatLong
import apk.drivers.domain.models.task.Route
import apk.drivers.domain.models.task.RouteLeg
import apk.drivers.domain.models.task.RoutingParameters
import apk.drivers.domain.models.task.RoutingType
import apk.drivers.domain.models.task.Shape
import apk.drivers.domain.models.task.ShapeType
import apk.drivers.domain.models.task.Task
import apk.drivers.domain.models.task.TaskState
import apk.drivers.domain.models.task.Waypoint
import apk.drivers.domain.models.taskview.TaskView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** The model rules the task screens rest on. */
@RunWith(RobolectricTestRunner::class)
class TaskModelRulesTest {

    /**
     * Every part is fixed except street, locality and zip. The third value never shows in the
     * formatted output: the "x" case below proves it.
     */
    private fun address(street: String? = null, locality: String? = null, zip: String? = null) =
        Address("Czech Republic", "CZE", "Praha", "Praha", locality, street, "313", zip)

    /**
     * Each id gives its own position and time; for example, id 3 gives longitude 17.0 and
     * Date(3000). The waypoint is unvisited unless a date is passed.
     */
    private fun waypoint(id: Long, visited: Date? = null) =
        Waypoint(id, LatLong(50.0, 14.0 + id), Date(id * 1000), visited, address("Main"), null)

    private fun leg(id: Long, from: Long, to: Long) =
        RouteLeg(id, waypoint(from), waypoint(to), Shape("BFoz5xJ67i1B1B7PzIhaxL", ShapeType.FLEXIBLE_POLYLINE), 60, null)

    private fun task(currentLegId: Long?, parameters: RoutingParameters) = Task(
        5001, "Prague → Vienna", null, null, currentLegId, TaskState.NEW,
        Route(listOf(leg(1, 1, 2), leg(2, 2, 3), leg(3, 3, 4)), emptyList(), 3600, null, parameters)
    )

    /**
     * Rewinding to position 0 is needed because writing leaves the position at the end, where the
     * creator would read nothing. The parcel is recycled after reading.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun formatAddressJoinsTheNonEmptyPartsAndSplitsLocalities() {
        // "##" splits the locality and empty pieces are dropped, so "Praha##Hostivař##" adds Praha
        // and Hostivař after the fourth part.
        assertEquals("Main, 313, Praha, Praha, Hostivař, 10900, Czech Republic",
            address("Main", "Praha##Hostivař##", "10900").formatAddress())
        // An empty street and a null zip leave no gap or stray comma.
        assertEquals("313, Praha, Brno, Czech Republic", address("", "Brno", null).formatAddress())
        assertEquals("Czech Republic", Address("Czech Republic", "CZE", "x", null, null, null, "", "").formatAddress())
        // Trailing separators add no empty parts, and a locality made only of separators adds
        // nothing at all.
        assertEquals("313, Praha, Brno, Czech Republic", address(locality = "Brno####").formatAddress())
        assertEquals("313, Praha, Czech Republic", address(locality = "####").formatAddress())
    }

    @Test
    fun waypointsComeFromTheLegsAndTheCurrentLegFallsBackToTheFirst() {
        val parameters = RoutingParameters(RoutingType.HERE, null, null, null, null, null)
        // The three legs share their end points, yet each waypoint is listed once, in route order
        // 1, 2, 3, 4.
        assertEquals(listOf(1L, 2L, 3L, 4L), task(null, parameters).waypoints.map { it.id })
        // The current leg is looked up by id. A null id, or an id matching no leg such as 99,
        // falls back to the first leg.
        assertEquals(2L, task(2, parameters).currentLeg.id)
        assertEquals(1L, task(null, parameters).currentLeg.id)
        assertEquals(1L, task(99, parameters).currentLeg.id)
        // Any visited date marks the waypoint as completed.
        assertEquals(true, waypoint(1, Date()).isCompleted)
    }

    @Test
    fun parcelsKeepNullApartFromEmptyLists() {
        val parameters = RoutingParameters(
            RoutingType.HERE, listOf(BooleanParameter("StickToRoute", true)), emptyList(), null, emptyList(), null
        )
        // After the round trip, null and empty lists stay apart: singleSelectParameters is still
        // null and integerParameters still empty.
        val read = roundTrip(parameters, RoutingParameters.CREATOR)
        assertEquals(parameters, read)
        assertEquals(null, read.singleSelectParameters)
        assertEquals(emptyList<Any>(), read.integerParameters)
        val task = task(2, parameters)
        assertEquals(task.route, roundTrip(task.route, Route.CREATOR))
        assertEquals(task, roundTrip(task, Task.CREATOR))
    }

    @Test
    fun tasksWithoutArrivalTimeSortLast() {
        fun view(id: Long, arrival: Long?) =
            TaskView(id, "t$id", arrival?.let { Date(it) }, null, null, TaskState.NEW, emptyList(), null)
        // Known arrivals come first in ascending order: 4 (1000), then 2 (5000). The two without
        // an arrival follow, 1 before 3.
        val sorted = listOf(view(1, null), view(2, 5000), view(3, null), view(4, 1000)).sortedWith(TaskView.COMPARATOR)
        assertEquals(listOf(4L, 2L, 1L, 3L), sorted.map { it.id })
    }

    @Test
    fun equalTasksAndTaskViewsAreOneInAHashSet() {
        val parameters = RoutingParameters(RoutingType.HERE, null, null, null, null, null)
        // Two tasks built alike are equal and hash alike, so the set keeps one; the same holds for
        // task views.
        assertEquals(1, setOf(task(2, parameters), task(2, parameters)).size)
        val view = { TaskView(7, "t7", null, null, null, TaskState.NEW, emptyList(), null) }
        assertEquals(1, setOf(view(), view()).size)
    }
}
