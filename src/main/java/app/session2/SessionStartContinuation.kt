/*
 * Starts a session by delegating to refreshSession.
 */
package app.session2

internal suspend fun TvSessionController.startSession() {
    refreshSession()
}
