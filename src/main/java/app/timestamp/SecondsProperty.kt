package app.timestamp

/** Reads [Timestamp.seconds]; used when comparing timestamps. */
object SecondsProperty : (Timestamp) -> Long {
    override fun invoke(timestamp: Timestamp): Long {
        // Seconds are compared first, and nanoseconds are consulted only when seconds tie.
        return timestamp.seconds
    }
}
