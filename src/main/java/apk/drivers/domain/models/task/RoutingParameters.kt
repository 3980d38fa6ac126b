/*
 * Carries the routing type and five optional typed parameter lists and moves them through a
 * Parcel. For each list the writer emits a presence flag and, when the list is non-null, a count
 * followed by that many entries. The reader rebuilds the lists in the same fixed order: boolean,
 * integer, single-select, multi-select, decimal. stickToRoute derives one setting from the boolean
 * list.
 */
package apk.drivers.domain.models.task

import android.os.Parcel
import android.os.Parcelable

data class RoutingParameters(
    val type: RoutingType,
    val booleanParameters: List<BooleanParameter>?,
    val integerParameters: List<IntegerParameter>?,
    val singleSelectParameters: List<SingleStringParameter>?,
    val multiSelectParameters: List<MultiStringParameter>?,
    val decimalParameters: List<DecimalParameter>?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<RoutingParameters> {
        override fun createFromParcel(parcel: Parcel): RoutingParameters {
            with(parcel) {
                // The type is restored by constant name with valueOf, which throws
                // IllegalArgumentException for a name that matches no RoutingType constant.
                return RoutingParameters(
                    RoutingType.valueOf(readString()!!),
                    if (readInt() != 0) ArrayList<BooleanParameter>().apply {
                        // Reads the element count and delegates each element to its type's
                        // CREATOR, which must consume exactly the bytes that element's
                        // writeToParcel produced or every later field is misread.
                        var i = readInt()
                        while (i != 0) {
                            add(BooleanParameter.CREATOR.createFromParcel(parcel))
                            i--
                        }
                    } else null,
                    if (readInt() != 0) ArrayList<IntegerParameter>().apply {
                        var i = readInt()
                        while (i != 0) {
                            add(IntegerParameter.CREATOR.createFromParcel(parcel))
                            i--
                        }
                    } else null,
                    if (readInt() != 0) ArrayList<SingleStringParameter>().apply {
                        var i = readInt()
                        while (i != 0) {
                            add(SingleStringParameter.CREATOR.createFromParcel(parcel))
                            i--
                        }
                    } else null,
                    if (readInt() != 0) ArrayList<MultiStringParameter>().apply {
                        var i = readInt()
                        while (i != 0) {
                            add(MultiStringParameter.CREATOR.createFromParcel(parcel))
                            i--
                        }
                    } else null,
                    if (readInt() != 0) ArrayList<DecimalParameter>().apply {
                        var i = readInt()
                        while (i != 0) {
                            add(DecimalParameter.CREATOR.createFromParcel(parcel))
                            i--
                        }
                    } else null
                )
            }
        }

        override fun newArray(size: Int): Array<RoutingParameters?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Storing the enum's name keeps the write side matched to the valueOf lookup on read.
        parcel.writeString(type.name)
        if (booleanParameters != null) {
            parcel.writeInt(1)
            parcel.writeInt(booleanParameters.size)
            booleanParameters.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
        if (integerParameters != null) {
            parcel.writeInt(1)
            parcel.writeInt(integerParameters.size)
            integerParameters.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
        if (singleSelectParameters != null) {
            parcel.writeInt(1)
            parcel.writeInt(singleSelectParameters.size)
            singleSelectParameters.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }

        if (multiSelectParameters != null) {
            parcel.writeInt(1)
            parcel.writeInt(multiSelectParameters.size)
            multiSelectParameters.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }

        if (decimalParameters != null) {
            parcel.writeInt(1)
            parcel.writeInt(decimalParameters.size)
            decimalParameters.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
    }

    val stickToRoute: Boolean get() {
        // Only the first entry whose key is exactly "StickToRoute" counts; the result is false
        // when the list is null or holds no entry with that key.
        val booleanParameter = booleanParameters?.firstOrNull { it.key == "StickToRoute" }
        return booleanParameter?.value ?: false
    }
}
