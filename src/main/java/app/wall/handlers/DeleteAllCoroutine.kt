/*
 * Deletes every stored signature of one session through the database DAO. If that session is still
 * the pending one, it then empties the showcase wall and calls the completion action.
 */
package app.wall.handlers

import android.widget.Toast
import com.quatetix.wall.AuroraApp
import com.quatetix.wall.MainActivity

class DeleteAllCoroutine(
    val activity: MainActivity,
    val sessionId: String,
    val onDone: ClearAllAction,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val dao = (activity.application as AuroraApp).database().signatureDao()
        dao.deleteAllForSession(sessionId)
        // If the session changed during the delete, the wall shown belongs to another session, so
        // it is left untouched and onDone is skipped.
        if (sessionId != activity.pendingSessionId) return
        // Whether the wall held signatures decides whether the saved baseline is reset and the
        // toast is shown.
        val cleared = activity.showcaseWallView.signatureStore.signatures.isNotEmpty()
        activity.showcaseWallView.setSignatures(ArrayList())
        if (cleared) {
            activity.lastSavedSignature.encoded = null
            Toast.makeText(activity, "All signatures deleted", Toast.LENGTH_SHORT).show()
        }
        onDone()
    }
}
