/*
 * Holds a decoded backup ready for restore and checks whether it may go into a given session.
 */
package app.signature2

import app.session2.SessionConfig

data class SignatureDocument(
    val version: Int,
    val signatures: ArrayList<SignatureEntity>,
    val session: SessionMetadata?,
) {
    /**
     * Throws IllegalArgumentException if matchesClosedSession rejects the target. For targets
     * other than default-session, it also throws if attached metadata names another event; missing
     * metadata skips that check.
     */
    fun checkRestoreTarget(targetSessionId: String, sessionConfig: SessionConfig?) {
        require(SignatureBackupCodec.matchesClosedSession(targetSessionId, sessionConfig)) {
            "Restore requires the Legacy wall or a closed managed event"
        }
        if (targetSessionId != "default-session") {
            session?.let {
                // originalSessionId takes precedence, so metadata with id B and originalSessionId
                // A matches only target A.
                require((it.originalSessionId ?: it.id) == targetSessionId) {
                    "Backup belongs to a different event"
                }
            }
        }
    }

    override fun toString(): String = "Document(version=$version, signatures=$signatures, session=$session)"
}
