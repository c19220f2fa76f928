package app.timestamp

import android.os.Parcel
import android.os.Parcelable

/** Parcelable creator for [Timestamp]; reads the seconds first, then the nanoseconds. */
class TimestampCreator : Parcelable.Creator<Timestamp> {
    override fun createFromParcel(source: Parcel): Timestamp? {
        // Named arguments are evaluated left to right, so the long is read before the int,
        // matching the order writeToParcel writes them.
        return Timestamp(seconds = source.readLong(), nanoseconds = source.readInt())
    }

    override fun newArray(size: Int): Array<Timestamp?> {
        return arrayOfNulls(size)
    }
}
