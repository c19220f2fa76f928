/*
 * Removes one signature and then calls onDone; the path depends on whether the session is the
 * activity's pendingSessionId.
 */
package app.wall.handlers

import com.quatetix.wall.AuroraApp
import com.quatetix.wall.MainActivity

/** Deletes one signature of [sessionId]; the wall drops it too while it still shows that session. */
class DeleteSignatureCoroutine(
    val activity: MainActivity,
    val id: String,
    val sessionId: String,
    val onDone: ClearAllAction,
) : suspend () -> Unit {
    override suspend fun invoke() {
        if (sessionId == activity.pendingSessionId) {
            activity.showcaseWallView.signatureStore.delete(id)
        } else {
            (activity.application as AuroraApp).database().signatureDao().deleteById(id)
        }
        // Runs after either path, but not when the delete throws.
        onDone()
    }
}
