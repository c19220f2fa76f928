package app.timestamp

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * A point in time, stored as whole seconds since the Unix epoch plus a
 * nanosecond fraction of the second.
 */
class Timestamp : Comparable<Timestamp>, Parcelable {
    /** Get the number of seconds, relative to the Unix epoch. */
    val seconds: Long

    /** Get the fraction of the second, in nanoseconds. */
    val nanoseconds: Int

    /**
     * Both values are range-checked before assignment, so out-of-range input throws
     * IllegalArgumentException and no instance is created.
     */
    constructor(nanoseconds: Int, seconds: Long) {
        ExecutorProvider.validateTimestamp(nanoseconds, seconds)
        this.seconds = seconds
        this.nanoseconds = nanoseconds
    }

    /**
     * Create a Timestamp from a given [Date] type.
     */
    constructor(date: Date) {
        val (seconds, nanoseconds) = datePair(date)
        // A Date outside the supported range throws here, just as the primary constructor does.
        ExecutorProvider.validateTimestamp(nanoseconds, seconds)
        this.seconds = seconds
        this.nanoseconds = nanoseconds
    }

    fun compareTimestamps(other: Timestamp): Int {
        // Seconds are compared, then nanoseconds. The first nonzero result decides, and 0 means
        // both fields match.
        return listOf<(Timestamp) -> Comparable<*>>(SecondsProperty, NanosecondsProperty).firstNotNullOfOrNull { property -> val result = compareValues(property.invoke(this), property.invoke(other)); if (result != 0) result else null } ?: 0
    }

    /** Convert this Timestamp to a [Date] instance. */
    fun toDate(): Date {
        // Sub-millisecond precision is truncated. For example, 1,999,999 ns adds only 1 ms.
        return Date((seconds * 1000) + (nanoseconds / 1000000))
    }

    override fun compareTo(other: Timestamp): Int {
        return compareTimestamps(other)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return other === this || (other is Timestamp && compareTimestamps(other) == 0)
    }

    override fun hashCode(): Int {
        val seconds = seconds
        // Both 32-bit halves of seconds feed the hash, so seconds that differ only in the high
        // bits still hash apart. Equal fields always give an equal hash, which keeps it consistent
        // with equals.
        var result = seconds.toInt() * 1369
        result += (seconds shr 32).toInt()
        result = 37 * result + nanoseconds
        return result
    }

    override fun toString(): String {
        return "Timestamp(seconds=" + this.seconds + ", nanoseconds=" + this.nanoseconds + ')'
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(seconds)
        parcel.writeInt(nanoseconds)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Timestamp> = TimestampCreator()

        /**
         * Compute the seconds and nanoseconds of the given date, borrowing a second
         * when the millisecond remainder is negative.
         */
        private fun datePair(date: Date): Pair<Long, Int> {
            val seconds = date.time / 1000
            // For example, a time of -1500 ms gives -1 s and -500,000,000 ns, which becomes -2 s
            // and 500,000,000 ns.
            val nanoseconds = (date.time % 1000 * 1000000).toInt()
            return if (nanoseconds < 0) {
                Pair(seconds - 1, nanoseconds + 1000000000)
            } else {
                Pair(seconds, nanoseconds)
            }
        }
    }
}
