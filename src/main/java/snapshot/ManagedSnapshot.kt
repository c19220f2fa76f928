package snapshot

import app.session2.SessionConfig
import app.signature2.WallBackupTarget

/** What the settings show of the managed side: the event shown, the closed events of this TV, and the state. */
data class ManagedSnapshot(
    val sessionId: String,
    val current: SessionConfig?,
    val closed: List<SessionConfig>,
    val loading: Boolean,
    val connected: Boolean,
    val hasQueued: Boolean,
) {
    /** The legacy wall and the closed events, in that order. */
    val targets: List<WallBackupTarget> get() = listOf(WallBackupTarget(null)) + closed.map(::WallBackupTarget)

    /** The target chosen by [id] ("default-session" is the legacy wall); null when none is chosen or it is gone. */
    fun backupTarget(id: String?): WallBackupTarget? = targets.firstOrNull { id != null && it.sessionIdOrDefault() == id }
}
