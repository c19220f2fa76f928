package app.session2

internal suspend fun TvSessionController.refreshPending() {
    // Flushes whatever session is pending without changing which one it is.
    flushPendingSession()
}

/** refreshPending as the block ForEachItemLambda hands to runGuarded. */
class SessionRefreshContinuation(private val owner: TvSessionController) : suspend () -> Unit {
    override suspend fun invoke() = owner.refreshPending()
}
