package app.wall.handlers

import app.wall.common.BitmapDecoder
import app.signature2.SessionMetadata
import app.wall.remote.DecodedSignature
import app.wall.remote.RemoteSignature
import app.graphics.scene.SpherePosition
import com.quatetix.wall.MainActivity

class ShowcaseUpdateAction(
    val activity: MainActivity,
    val signature: RemoteSignature,
    val session: SessionMetadata,
    val decoder: BitmapDecoder,
    val createdAt: Long,
    val position: SpherePosition,
) : () -> Unit {
    /**
     * decoder must be a DecodedSignature, or the cast throws before anything is added.
     */
    override fun invoke() {
        val dimensions = activity.wallSize()
        activity.showcaseWallView.addSignature(
            signature.id,
            createdAt,
            (decoder as DecodedSignature).signature,
            position,
            dimensions.width,
            dimensions.height,
            session.inkColor,
        )
        // The id is recorded only after addSignature returns, so a throwing add leaves it
        // unmarked.
        activity.shownSignatureIds.add(signature.id)
    }
}
