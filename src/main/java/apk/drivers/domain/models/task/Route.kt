/*
 * Holds a planned route (its legs, rest points, optional total duration and distance, and routing
 * parameters) and converts it to and from an Android Parcel. writeToParcel emits fields in a fixed
 * order and CREATOR.createFromParcel reads them back in that same order, so any change to one must
 * be mirrored in the other.
 */
package apk.drivers.domain.models.task

import android.os.Parcel
import android.os.Parcelable

data class Route(
    val legs: List<RouteLeg>,
    val restpoints: List<RestPoint>,
    val duration: Long?,
    val distance: Long?,
    val routingParams: RoutingParameters
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Route> {
        override fun createFromParcel(parcel: Parcel): Route {
            // Arguments are read in write order: legs, rest points, duration, distance, then
            // routing parameters; each nullable Long is preceded by a 1/0 presence flag.
            return Route(
                ArrayList<RouteLeg>().apply {
                    // Reads the count written by writeInt(legs.size), then decodes that many legs
                    // back to back; a count of 0 gives an empty list, and a count of 2 reads two
                    // RouteLeg records.
                    var i = parcel.readInt()
                    while (i != 0) {
                        add(RouteLeg.CREATOR.createFromParcel(parcel))
                        i--
                    }
                },
                ArrayList<RestPoint>().apply {
                    var i = parcel.readInt()
                    while (i != 0) {
                        add(RestPoint.CREATOR.createFromParcel(parcel))
                        i--
                    }
                },
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                RoutingParameters.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Route?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nested objects write themselves inline into the same parcel, so their own field order
     * becomes part of this layout.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(legs.size)
        legs.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(restpoints.size)
        restpoints.forEach { it.writeToParcel(parcel, 0) }
        // Writes a 1 flag then the value, or only a 0 flag for null, so the reader knows whether a
        // Long follows.
        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeLong(duration)
        } else {
            parcel.writeInt(0)
        }
        if (distance != null) {
            parcel.writeInt(1)
            parcel.writeLong(distance)
        } else {
            parcel.writeInt(0)
        }
        routingParams.writeToParcel(parcel, 0)
    }
}
