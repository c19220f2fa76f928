/*
 * Handles a pending batch for one session label. It stops if the stored signature has changed,
 * then publishes each submission under runGuarded. Only for a server-confirmed, empty batch of a
 * non-active label does it drop the label from state and clear its listener, signature and
 * in-flight acks.
 */
package app.session2

import java.util.LinkedHashSet
import kotlin.coroutines.Continuation

internal suspend fun TvSessionController.removeSession(label: String, expected: kotlin.Any?, filter: PendingBatch) {
    // Identity comparison: a newer signature object for the label, even an equal one, makes this
    // stale run exit.
    if (pendingSignatures[label] !== expected) {
        return
    }
    for (task in filter.submissions) {
        runGuarded {
            publishSession(task)
        }
    }
    if (!filter.serverConfirmed || !filter.submissions.isEmpty() || label == state.activeSessionId) {
        return
    }
    val set = LinkedHashSet(state.sessionIds)
    set.remove(label)
    updateState(state.copy(sessionIds = set))
    sessionListeners.remove(label)?.remove()
    pendingSignatures.remove(label)
    inFlightAcks.keys.filter { entry -> entry.first == label }.forEach { key -> inFlightAcks.remove(key) }
}

/** The batch handling SignatureKeyTrimmer runs in the controller's epoch; [completion] is unused. */
class SessionRemoveContinuation(
    private val owner: TvSessionController,
    private val label: String,
    private val expected: Any?,
    private val filter: PendingBatch,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Unit {
    override suspend fun invoke() = owner.removeSession(label, expected, filter)
}
