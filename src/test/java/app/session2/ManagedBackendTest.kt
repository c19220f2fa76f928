package app.session2

import android.app.Application
import android.os.Looper
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ManagedBackendTest {
    private val backend = ManagedBackend()
    private val db = FirebaseFirestore.getInstance()

    private fun event(id: String, state: String = "active") =
        mapOf("id" to id, "deviceUid" to "tv", "eventName" to "Gala", "state" to state, "configVersion" to 1, "schemaVersion" to 2)

    private fun input(sessionId: String, schemaVersion: Long = 2) =
        ManagedSubmitInput(sessionId, "sub-1", schemaVersion, emptyMap(), "{\"strokes\":[]}")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun consoleConfigReachesTheTvAndMustMatchItsDocument() = runBlocking {
        val configs = mutableListOf<SessionConfig>()
        val ref = db.collection("managedSessions").document("cfg-a")
        ref.addSnapshotListener { snap, _ -> if (snap!!.exists()) configs += ManagedBackend.parseConfig(snap) }
        ref.set(event("cfg-a"))
        idle()
        assertEquals(listOf("Gala"), configs.map { it.eventName })

        db.document("managedSessions/cfg-b").set(event("cfg-a"))
        assertTrue(runCatching { backend.fetchSession("cfg-b") }.exceptionOrNull() is IllegalArgumentException)
        assertNull(backend.fetchSession("cfg-none"))
    }

    @Test
    fun phoneSubmissionReachesTheTvAndRefusalsCarryTheReason() = runBlocking {
        db.document("managedSessions/ev-open").set(event("ev-open"))
        val batches = mutableListOf<List<String>>()
        db.collection("managedSessions/ev-open/submissions").whereEqualTo("acked", false)
            .addSnapshotListener { snap, _ -> batches += snap!!.documents.map { it.id + ":" + it.getString("vectorDataJson") } }
        assertEquals("sub-1", backend.submitAnswers(input("ev-open")).submissionId)
        idle()
        assertEquals(listOf(emptyList(), listOf("sub-1:{\"strokes\":[]}")), batches)
        backend.callManagedFunction("managedAck", mapOf("sessionId" to "ev-open", "submissionId" to "sub-1"))
        idle()
        assertEquals(emptyList<String>(), batches.last())

        val stale = runCatching { backend.submitAnswers(input("ev-open", 1)) }.exceptionOrNull() as ManagedRequestException
        assertEquals("The form has changed; please fill it in again", stale.detail)
        db.document("managedSessions/ev-closed").set(event("ev-closed", "closed"))
        val closed = runCatching { backend.submitAnswers(input("ev-closed")) }.exceptionOrNull() as ManagedRequestException
        assertEquals("This event is not taking signatures", closed.detail)
    }

    @Test
    fun pairingTokenNamesThisTvWhoseSessionsAreListedAndHeartbeatSamplesServerTime() = runBlocking {
        val uid = backend.ensureSignedIn()
        val token = backend.requestPairingToken()
        assertTrue(token.expiresAt > System.currentTimeMillis())
        assertEquals(uid, db.document("managedPairingTokens/${token.code}").get().result.getString("deviceUid"))
        // The console claims the TV: its sessions are listed across pages of 100 without repeats.
        repeat(101) { db.document("managedDevices/$uid/sessions/s%03d".format(it)).set(emptyMap<String, Any>()) }
        assertEquals((0..100).map { "s%03d".format(it) }, backend.listSessionIds(uid))
        backend.heartbeat("ev-open", 1)
        assertTrue(Math.abs(backend.serverTimeOffsetMs!! - System.currentTimeMillis()) < 5_000)
    }
}
