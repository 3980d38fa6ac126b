/*
 * Models a task with its route and current leg, derives a flat waypoint list and an effective
 * arrival time from the route, and parcels itself. Equality compares every field but uses the
 * derived arrival time, while hashing leaves arrival time out. writeToParcel and Creator share one
 * field order, with a 1/0 flag marking whether currentLegId follows.
 */
package apk.drivers.domain.models.task

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import java.util.Objects

data class Task(
        val id: Long,
        val title: String,
        val notes: String?,
        val arrivalDatetime: Date?,
        var currentLegId: Long?,
        val state: TaskState,
        val route: Route
): Parcelable {
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is Task) {
            // For null or a non-Task this falls back to reference equality, which gives false.
            return super.equals(other)
        }

        return id == other.id
                && title == other.title
                && notes == other.notes
                && arrivalDateTime == other.arrivalDateTime
                && currentLegId == other.currentLegId
                && state == other.state
                && route == other.route
    }

    // Falls back to the planned arrival at the last waypoint
    val arrivalDateTime: Date? get() {
        // Throws if the route has no legs, because waypoints is then empty.
        return arrivalDatetime ?: waypoints.last().arrivalPlannedAt
    }

    val currentLeg: RouteLeg get() {
        // A null currentLegId matches the first leg, and an id with no matching leg also yields
        // the first leg.
        return route.legs.firstOrNull { leg -> currentLegId?.let { leg.id == it } ?: true  } ?: route.legs.first()
    }

    val waypoints: List<Waypoint> get() {
        val waypoints: MutableList<Waypoint> = mutableListOf()

        for ((i, leg) in route.legs.withIndex()) {
            // Only the first leg adds its start, so legs A→B and B→C give [A, B, C].
            if (i == 0) {
                waypoints.add(leg.start)
            }
            waypoints.add(leg.end)
        }

        return waypoints
    }

    override fun hashCode(): Int {
        return Objects.hash(id, title, notes, currentLegId, state, route)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(title)
        dest.writeString(notes)
        dest.writeSerializable(arrivalDatetime)
        // A 0/1 flag precedes the id so Creator can tell null from a value.
        if (currentLegId != null) {
            dest.writeInt(1)
            dest.writeLong(currentLegId!!)
        }
        else {
            dest.writeInt(0)
        }
        dest.writeString(state.name)
        route.writeToParcel(dest, 0)
    }

    class Creator : Parcelable.Creator<Task> {
        override fun createFromParcel(parcel: Parcel): Task {
            return Task(
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readSerializable() as Date?,
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    TaskState.valueOf(parcel.readString()),
                    Route.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Task?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Task> = Creator()
    }
}
