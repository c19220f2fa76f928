/*
 * Adds an accepted remote signature to the showcase wall at the given sphere position, using
 * computeRemotePoint for its x and y, then records its id as handled.
 */
package app.wall.handlers

import remote.RequestDecision as BitmapDecoder
import remote.RequestDecision.Accepted as DecodedSignature
import remote.RemoteRequest as RemoteSignature
import app.graphics.scene.SpherePosition
import com.quatetix.wall.MainActivity

class ShowcaseUpdateAction(
    val activity: MainActivity,
    val signature: RemoteSignature,
    val image: String?,
    val decoder: BitmapDecoder,
    val createdAt: Long,
    val position: SpherePosition,
) : () -> Unit {
    override fun invoke() {
        val dimensions = activity.computeRemotePoint()
        // decoder must be the Accepted case; any other RequestDecision throws ClassCastException
        // here.
        activity.showcaseWallView.addSignature(
            signature.id,
            createdAt,
            (decoder as DecodedSignature).signature,
            position,
            dimensions.x,
            dimensions.y,
            image,
        )
        activity.handledRequestIds.add(signature.id)
    }
}
