package app.session2

internal suspend fun TvSessionController.refreshPending() {
    // Flushes whatever session is pending without changing which one it is.
    flushPendingSession()
}
