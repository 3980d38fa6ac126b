/*
 * Carries an encoded shape string and its ShapeType across a Parcel, so writeToParcel and Creator
 * must keep the same field order.
 */
package apk.drivers.domain.models.task

import android.os.Parcel
import android.os.Parcelable

data class Shape(val data: String, val type: ShapeType): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(data)
        dest.writeString(type.name)
    }

    class Creator : Parcelable.Creator<Shape> {
        override fun createFromParcel(parcel: Parcel): Shape {
            // The type travels as its enum name, so valueOf throws if the name matches no
            // ShapeType constant.
            return Shape(
                    parcel.readString(),
                    ShapeType.valueOf(parcel.readString())
            )
        }

        override fun newArray(size: Int): Array<Shape?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Shape> = Creator()
    }
}
