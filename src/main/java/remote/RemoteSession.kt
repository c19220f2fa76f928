package remote

import app.session.SessionStatus

/**
 * A remote signing session as its document holds it; [sessionCode] is the join code (the
 * document id is its hash), [joinPayload] what the phone scans. Times are epoch milliseconds.
 */
data class RemoteSession(
    val sessionCode: String,
    val wallDeviceId: String,
    val createdAt: Long,
    val expiresAt: Long,
    val updatedAt: Long,
    val joinPayload: String,
    val status: SessionStatus = SessionStatus.OPEN,
)
