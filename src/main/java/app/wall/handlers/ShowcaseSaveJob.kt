/*
 * Saves a signature draft as a new database entity with a random UUID, the current time and the
 * wall's next position encoded as JSON. The wall, the last-saved copy and the canvas are updated
 * only while the pending session id is "default-session".
 */
package app.wall.handlers

import android.widget.Toast
import app.signature.Draft
import app.signature2.SignatureCodec
import app.graphics.scene.SphereCodec
import com.quatetix.wall.AuroraApp
import com.quatetix.wall.MainActivity
import java.util.UUID

class ShowcaseSaveJob(
  private val activity: MainActivity,
  private val vectorSource: Draft,
) {
  suspend fun run() {
    try {
      val sessionId = UUID.randomUUID().toString()
      val timestamp = System.currentTimeMillis()
      val wallConfig = activity.showcaseWallView.signatureStore.nextPosition()
      val showcase = SignatureCodec.createEntity(
        id = sessionId,
        draft = vectorSource,
        createdAt = timestamp,
        wallPositionJson = SphereCodec.encode(wallConfig),
        bubblePhotoBase64 = null,
      )
      val repository = (activity.application as AuroraApp).database().signatureDao()
      repository.insert(showcase)
      // For any other session the row is stored but not added to the wall here.
      if (activity.pendingSessionId == "default-session") {
        val screenSize = activity.computeCanvasPoint()
        activity.showcaseWallView.addSignature(
          sessionId,
          timestamp,
          vectorSource,
          wallConfig,
          screenSize.x,
          screenSize.y,
          null,
        )
        activity.lastSavedSignature.encoded = showcase.vectorDataJson
        activity.canvasView.clear()
        Toast.makeText(activity, "Saved", Toast.LENGTH_SHORT).show()
      }
    } finally {
      // Exceptions are not caught in this method; they propagate after this flag is reset.
      activity.isSubmitting = false
    }
  }
}
