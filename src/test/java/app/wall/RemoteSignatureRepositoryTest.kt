package app.wall

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import app.signature.Draft
import codes.CodeGenerator
import com.quatetix.wall.AuroraApp
import com.google.android.gms.internal.measurement.w7
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import ink.InkColor
import ink.Stroke
import ink.StrokePoint
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import remote.RemoteRequest
import remote.RemoteRequestValidator
import remote.RemoteSubmission
import remote.RequestDecision
import remote.SessionCodeTakenException
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RemoteSignatureRepositoryTest {
    private val app = RuntimeEnvironment.getApplication() as AuroraApp
    private val repository = app.remoteRepository
    private val db = FirebaseFirestore.getInstance()
    private val now = System.currentTimeMillis()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private suspend fun open(expiresAt: Long = now + 43_200_000L): String {
        repository.auth.signInAnonymously().await()
        val code = CodeGenerator().next()
        repository.createSession(code, SignLinks.hash(code), now, expiresAt)
        return code
    }

    private fun phoneWrites(code: String, id: String, vectorDataJson: String) =
        db.document("remoteSessions/${SignLinks.hash(code)}/requests/$id")
            .set(mapOf("id" to id, "vectorDataJson" to vectorDataJson, "submittedAt" to Timestamp(Date(now))))

    private fun status(code: String, id: String) =
        db.document("remoteSessions/${SignLinks.hash(code)}/requests/$id").get().result.getString("status")

    @Test
    fun sessionShowsItsJoinQrAndATakenCodeIsRefused() = runBlocking {
        val code = open()
        val taken = runCatching { repository.createSession(code, SignLinks.hash(code), now, now + 1) }
        assertTrue(taken.exceptionOrNull() is SessionCodeTakenException)

        val doc = db.document("remoteSessions/${SignLinks.hash(code)}").get().result
        assertEquals("open", doc.getString("status"))
        val panel = RemoteJoinPanelView(app)
        panel.showJoinPayload(doc.getString("joinPayload")!!)
        val qr = ((panel.getChildAt(1) as ImageView).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val scanned = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels))))
        assertEquals(SignLinks.joinUrl(code), scanned.text)
    }

    @Test
    fun phoneRequestsAreSavedPlacedAndAcknowledgedOrRejectedUntilTheSessionCloses() = runBlocking {
        val code = open()
        val received = mutableListOf<RemoteRequest>()
        val errors = mutableListOf<Throwable>()
        repository.observeSession(code, {}, { received += it }, { errors += it })
        val drawing = Draft(listOf(Stroke(listOf(StrokePoint(1f, 2f, time = 0L)), InkColor.DEFAULT)))
        phoneWrites(code, "good", Json.encodeToString(Draft.serializer(), drawing))
        phoneWrites(code, "blank", Json.encodeToString(Draft.serializer(), Draft(emptyList())))
        idle()
        assertEquals(listOf("good", "blank"), received.map { it.id })

        val validator = RemoteRequestValidator()
        val done = mutableListOf<String>()
        for (request in received) {
            when (val decision = validator.validate(request, false)) {
                is RequestDecision.Accepted -> RemoteSubmission.submit(
                    { done += "saved ${decision.signature == drawing}" },
                    { true },
                    { done += "placed" },
                    { repository.acknowledge(code, request) },
                )
                RequestDecision.Rejected -> repository.updateStatus(code, request.id, "rejected")
                RequestDecision.Ignored -> done += "ignored"
            }
        }
        idle()
        assertEquals(listOf("saved true", "placed"), done)
        assertEquals("acknowledged", status(code, "good"))
        assertEquals("rejected", status(code, "blank"))
        assertEquals(2, received.size)
        assertEquals(RequestDecision.Ignored, validator.validate(received[1], true))

        repository.closeSession(code)
        idle()
        assertEquals("closed", (errors.single() as w7).reason)
        val expired = mutableListOf<Throwable>()
        repository.observeSession(open(expiresAt = now), {}, {}, { expired += it })
        idle()
        assertEquals("expired", (expired.single() as w7).reason)
    }
}
