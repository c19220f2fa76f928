package app.session2

/** The default runtime clock: current wall-clock milliseconds. */
class CurrentTimeFunction : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()

    /**
     * The class holds no state, so one shared instance is enough.
     */
    companion object {
        @JvmField
        val instance = CurrentTimeFunction()
    }
}
