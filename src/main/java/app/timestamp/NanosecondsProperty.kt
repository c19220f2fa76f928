package app.timestamp

/** Reads [Timestamp.nanoseconds]; used when comparing timestamps. */
object NanosecondsProperty : (Timestamp) -> Int {
    override fun invoke(timestamp: Timestamp): Int {
        // This is consulted only when two timestamps have equal seconds.
        return timestamp.nanoseconds
    }
}
