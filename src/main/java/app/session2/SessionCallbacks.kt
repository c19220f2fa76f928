/*
 * Bundles four callbacks in one Function1 chosen by kind: 0 checks a config's deviceUid against
 * state.authUid, 1 activates a session id, 2 filters ids, and any other kind applies a config; 1
 * and other kinds run inside withCurrentEpoch and return Unit.
 */
package app.session2

class SessionCallbacks(val manager: TvSessionController, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val config = value as SessionConfig
                config.deviceUid == manager.state.authUid
            }
            1 -> {
                val sessionId = value as String
                manager.withCurrentEpoch { manager.activateSession(sessionId) }
                Unit
            }
            2 -> {
                val id = value as String
                val session = manager.state.configurations[id]
                // Keeps a non-active id unless its stored config is closed and owned by authUid.
                id != manager.state.activeSessionId &&
                    (session == null || session.state != "closed" || session.deviceUid != manager.state.authUid)
            }
            else -> {
                val config = value as SessionConfig
                manager.withCurrentEpoch { manager.configureSession(config) }
                Unit
            }
        }
    }
}
