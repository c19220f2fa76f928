/*
 * Stores a draw display as the only drawDisplays entry, then reports it through onStateChanged.
 * This happens only when the revision still matches the controller's sequence and the key is the
 * active session.
 */
package app.session2

import kotlin.coroutines.Continuation

internal suspend fun TvSessionController.updateSession(revision: Long, key: String, receipt: DrawDisplay?) {
    if (revision != sequence) {
        return
    }
    if (state.activeSessionId == key && (receipt == null || receipt.sessionId == key)) {
        val current = state.drawDisplays[key]
        val currentRevision = current?.revision ?: 0L
        // Older receipts are dropped; example: stored revision 5 rejects 4 but accepts 5 again,
        // and a missing display counts as 0.
        if (receipt != null && receipt.revision < currentRevision) {
            return
        }
        updateState(state.copy(drawDisplays = if (receipt == null) emptyMap() else mapOf(key to receipt)))
        // Legacy mode or a closed current session reports null instead of the receipt.
        val visualDisplay = if (!state.legacySelected) {
            val displayedSession = currentSession()
            if (displayedSession?.state == "closed") {
                null
            } else {
                receipt
            }
        } else {
            null
        }
        onStateChanged.invoke(visualDisplay)
    }
}

/** The update SubmitAction runs in the controller's epoch; [completion] is the suspend lambda's unused slot. */
class SessionUpdateContinuation(
    private val revision: Long,
    private val owner: TvSessionController,
    private val key: String,
    private val receipt: DrawDisplay?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Unit {
    override suspend fun invoke() = owner.updateSession(revision, key, receipt)
}
