/*
 * Applies session events to the activity, choosing the branch by handlerId and casting both
 * untyped arguments. Id 0 shows a setup QR code with its expiry time. Id 1 applies or clears a
 * session configuration together with its background bitmap. Any other id replaces the wall's
 * signatures for a session. Each branch returns Unit.
 */
package app.wall.handlers

import android.graphics.Bitmap
import app.config.LayoutCalculator
import app.graphics.scene.DrawMode
import app.graphics.scene.SphereCodec
import app.graphics.scene.WallSignatureInput
import app.session2.SessionConfig
import app.signature2.SignatureCodec
import app.signature2.SignatureEntity
import com.quatetix.wall.MainActivity

class WallSessionHandler(
    val activity: MainActivity,
    val handlerId: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val mainActivity = activity
        when (handlerId) {
            0 -> {
                val url = p1 as String
                val expiresAt = p2 as Long
                mainActivity.remoteJoinPanelView.setQrUrl(url)
                mainActivity.remoteJoinPanelView.setCaption("Scan to set up")
                mainActivity.remoteJoinPanelView.contentDescription = "Scan with your phone to set up this wall. Expires at " + expiresAt
                return Unit
            }
            1 -> {
                val config = p1 as SessionConfig?
                val background = p2 as Bitmap?
                mainActivity.previousRegistration = config
                if (config == null) {
                    mainActivity.applyLocalDocument()
                } else {
                    // stopCounter is incremented before the showcase background changes, and a
                    // wallStyle that LayoutCalculator.findById does not resolve falls back to grid
                    // layout.
                    mainActivity.stopCounter = mainActivity.stopCounter.plus(1L)
                    mainActivity.showcaseWallView.apply {
                        defaultBackground = config.background
                        defaultBackgroundBitmap = background
                        invalidate()
                    }
                    mainActivity.setLayoutModeAndRefresh(LayoutCalculator.findById(config.wallStyle) ?: DrawMode.GRID)
                    mainActivity.overlay?.let { mainActivity.fadeOverlay(it) }
                    mainActivity.showPendingRemoteSignatures()
                }
                return Unit
            }
            else -> {
                val sessionId = p1 as String
                @Suppress("UNCHECKED_CAST")
                val records = p2 as List<SignatureEntity>
                // Switching to a different session id drops the last saved signature encoding, the
                // pending ids and the previous registration; repeating the same id keeps them.
                if (sessionId != mainActivity.pendingSessionId) {
                    mainActivity.lastSavedSignature.encoded = null
                    mainActivity.pendingSignatures.ids.clear()
                    mainActivity.previousRegistration = null
                }
                mainActivity.pendingSessionId = sessionId
                // Records for which SignatureCodec.decode returns null are dropped, so if two of
                // three records decode, the wall gets two signatures.
                mainActivity.showcaseWallView.setSignatures(ArrayList(records.mapNotNull { record ->
                    val strokes = SignatureCodec.decode(record)
                    if (strokes == null) null else WallSignatureInput(
                        id = record.id,
                        createdAt = record.createdAt,
                        draft = strokes,
                        spherePosition = SphereCodec.decode(record.wallPositionJson),
                        bubblePhotoBase64 = record.bubblePhotoBase64
                    )
                }))
                mainActivity.ready = false
                // Only the literal default session id reapplies the local document once the
                // signatures are set.
                if (sessionId == "default-session") mainActivity.applyLocalDocument()
                mainActivity.overlay?.let { mainActivity.fadeOverlay(it) }
                return Unit
            }
        }
    }
}
