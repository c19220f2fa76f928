/*
 * Applies a config only when it targets the active session id.
 */
package app.session2

internal suspend fun TvSessionController.configureSession(config: SessionConfig) {
    if (state.activeSessionId == config.id) {
        applyConfiguration(config)
    }
}
