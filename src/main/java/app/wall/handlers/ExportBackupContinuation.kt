/*
 * Builds a backup of one session's signatures and appearance and writes it as text into a document
 * the user picked. Records come from the database, and the appearance comes from the local
 * document or from the config. Only the file write moves to the IO dispatcher.
 */
package app.wall.handlers

import android.net.Uri
import app.session2.Background
import app.signature2.SessionMetadata
import app.signature2.SignatureBackupCodec
import com.quatetix.wall.AuroraApp
import com.quatetix.wall.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Writes the backup of [sessionId] (its signatures and its appearance) into the chosen document. */
class ExportBackupContinuation(
    private val activity: MainActivity,
    private val sessionId: String,
    private val uri: Uri,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val config = activity.requireBackupTarget(sessionId).config
        val records = (activity.application as AuroraApp).database().signatureDao().getBySession(sessionId)
        // The legacy wall's appearance is its stored document, a closed event's its own settings.
        val session = if (config == null) {
            // Without a stored local document, default metadata uses this session id, the current
            // layout mode and a default Background.
            activity.localDocument ?: SessionMetadata(sessionId, "Legacy wall", activity.layoutMode.id, Background())
        } else {
            SessionMetadata(config.id, config.eventName, config.wallStyle, config.background)
        }
        val text = SignatureBackupCodec.encode(records, session)
        withContext(Dispatchers.IO) {
            // A null stream throws IllegalStateException, use closes the stream even when write
            // fails, and toByteArray encodes the text as UTF-8.
            checkNotNull(activity.contentResolver.openOutputStream(uri)) { "Cannot open backup file" }.use {
                it.write(text.toByteArray())
            }
        }
    }
}
