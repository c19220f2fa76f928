/*
 * Stores the id as pending, flushes it, then reports a null status.
 */
package app.session2

internal suspend fun TvSessionController.activateSession(value: String) {
    pendingSessionId = value
    syncPending = true
    flushPendingSession()
    onStatus.invoke(null)
}
