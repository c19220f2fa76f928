/*
 * Restores a backup from a suspend call in a fixed order: it re-checks the target, merges the
 * signatures through the DAO, saves the backup's session as the local document for the default
 * session, and redraws the wall only when the destination is the pending session.
 */
package app.wall.handlers

import app.signature2.SignatureDocument
import com.quatetix.wall.AuroraApp
import com.quatetix.wall.MainActivity

/**
 * Restores a checked backup into [destination]: its signatures join that session's rows, and ids
 * that exist already are skipped. Restored into the legacy wall, a version 2 backup's appearance
 * becomes the legacy wall's, as a local copy of the event it came from.
 */
class RestoreBackupCoroutine(
    private val backup: SignatureDocument,
    private val destination: String,
    private val activity: MainActivity,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Checked again, since the target may have changed while the dialog was open.
        backup.checkRestoreTarget(destination, activity.requireBackupTarget(destination).config)
        val dao = (activity.application as AuroraApp).database().signatureDao()
        dao.replaceSessionSignatures(backup.signatures, destination)
        val session = backup.session
        if (destination == "default-session" && session != null) {
            // The origin id comes from the backup if it has one; otherwise it is the backup's own
            // id unless that equals the destination, so a session "party" restored here records
            // "party".
            val original = session.originalSessionId ?: session.id.takeIf { it != destination }
            activity.saveLocalDocument(session.copy(id = destination, originalSessionId = original))
        }
        // The wall shows the restored session again, with the appearance just kept.
        if (destination == activity.pendingSessionId) WallSessionHandler(activity, 2)(destination, dao.getBySession(destination))
    }
}
