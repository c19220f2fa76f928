/*
 * Covers the legacy wall's remote pad. Enabling it in settings creates a remoteSessions document
 * keyed by SignLinks.hash of the session id, and phones write requests into that document. The
 * test checks the session's lifetime and scans the on-screen QR code with ZXing against the join
 * URL. It then writes requests straight into Firestore and waits for the app to mark each one
 * acknowledged or rejected. Only accepted requests reach the database and the wall; leaving the
 * remote pad, or destroying the activity, closes the session.
 */
package com.quatetix.wall

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import app.signature.Draft
import app.signature2.SignatureCodec
import app.wall.SignLinks
import com.google.firebase.Timestamp
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import ink.InkColor
import ink.Stroke
import ink.StrokePoint
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Guests sign on their phones in a remote session of the legacy wall. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV)
class RemoteSigningTest {
    /**
     * One two-point stroke in the default ink, encoded with the app's codec, so it is a valid
     * phone submission.
     */
    private val phoneDrawing = SignatureCodec.json.encodeToString(
        Draft.serializer(),
        Draft(listOf(Stroke(listOf(StrokePoint(1f, 1f, time = 1), StrokePoint(9f, 5f, time = 30)), InkColor.DEFAULT))),
    )

    @Test
    fun remoteSessionTakesPhonesRequestsUntilTheLocalPadReturns() {
        val wall = startWall()
        wall.click("Settings")
        wall.click("Remote pad")
        until { wall.rpcClient != null }
        // The document id is the hash of the session id, not the id itself.
        val session = server.document("remoteSessions/" + SignLinks.hash(wall.remoteSessionId!!))
        val created = session.get().result
        assertEquals("open", created.getString("status"))
        // The session lasts 12 h: 12 × 3,600,000 = 43,200,000 ms between createdAt and expiresAt.
        assertEquals(12 * 3_600_000L, created.getTimestamp("expiresAt")!!.toDate().time - created.getTimestamp("createdAt")!!.toDate().time)
        wall.click("Back")
        assertEquals(View.VISIBLE, wall.remoteJoinPanelView.visibility)
        assertEquals(View.GONE, wall.signaturePanelContainer.visibility)
        // The QR code is the ImageView at child index 1 of the join panel; its bitmap is read back
        // here.
        val qr = ((wall.remoteJoinPanelView.getChildAt(1) as ImageView).drawable as BitmapDrawable).bitmap
        // Pixels are copied row by row, with a stride equal to the width, into the luminance
        // source that ZXing's QR reader decodes.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val scanned = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels))))
        assertEquals(SignLinks.joinUrl(wall.remoteSessionId!!), scanned.text)

        // phone-ok carries a real drawing; phone-bad carries an empty strokes list, which the app
        // must reject.
        for ((id, drawing) in listOf("phone-ok" to phoneDrawing, "phone-bad" to "{\"strokes\":[]}")) {
            session.collection("requests").document(id)
                .set(mapOf("id" to id, "vectorDataJson" to drawing, "submittedAt" to Timestamp(java.util.Date())))
        }
        val requests = session.collection("requests")
        until { requests.document("phone-bad").get().result.getString("status") == "rejected" }
        until { requests.document("phone-ok").get().result.getString("status") == "acknowledged" }
        // Only the accepted request becomes a saved row and a wall signature, and both keep the
        // request's id.
        assertEquals(listOf("phone-ok"), wall.saved().map { it.id })
        assertEquals(listOf("phone-ok"), wall.wallIds())

        wall.click("Settings")
        wall.click("Local pad")
        // Returning to the local pad closes the server session and clears the activity's session
        // id.
        until { session.get().result.getString("status") == "closed" }
        assertEquals(null, wall.remoteSessionId)
    }

    @Test
    fun closingTheAppClosesItsRemoteSession() {
        // Built by hand rather than with startWall, to keep the controller that takes the
        // lifecycle down to destroy below.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val wall = screen.get()
        until { !wall.sessionLoading }
        wall.click("Settings")
        wall.click("Remote pad")
        until { wall.rpcClient != null }
        val session = server.document("remoteSessions/" + SignLinks.hash(wall.remoteSessionId!!))
        // Nothing happens but the lifecycle ending, so the closed status has to come from the
        // app's own teardown.
        screen.pause().stop().destroy()
        until { session.get().result.getString("status") == "closed" }
    }
}
