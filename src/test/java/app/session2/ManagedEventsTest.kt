package app.session2

import android.app.Application
import android.os.Looper
import androidx.room.Room
import app.background.BackgroundLoader
import app.signature.Draft
import app.signature2.SignatureEntity
import com.google.firebase.firestore.FirebaseFirestore
import com.quatetix.wall.data.AuroraDatabase
import ink.InkColor
import ink.Stroke
import ink.StrokePoint
import java.io.File
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import managed.ManagedStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import state.RegistrationState

/** The managed jobs through the controller and controls; the console and phones write through the Firebase API. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ManagedEventsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = FirebaseFirestore.getInstance()
    private val backend = ManagedBackend()
    private val dao = Room.inMemoryDatabaseBuilder(app, AuroraDatabase::class.java).build().signatureDao()
    private val seen = mutableListOf<Any?>()
    private val statuses = mutableListOf<String?>()
    private val scope = MainScope()
    private val tv = TvSessionController(
        backend, ManagedStore(app), dao, scope, RegistrationState(),
        onStatus = { statuses.add(it) }, onStateChanged = { seen.add(it) }, onRemoteSigner = { seen.add("signer:$it") },
        onJoinConfig = {}, onConfigChanged = { seen.add(it ?: "legacy") }, onSignatures = { id, rows -> seen.addAll(rows.map { id + "/" + it.id }) },
        onLoading = {}, onMessage = {}, onIdle = { seen.add("idle") },
    )
    private val urls = mutableListOf<String>()
    private val controls = ManagedControls(
        tv, BackgroundLoader(backend, File(app.cacheDir, "bg")), scope, { _, _ -> }, { url, _ -> urls.add(url) },
        { _, _ -> }, {}, { _, _ -> }, { seen.add(it) },
    )

    init {
        // The stand-in server lives as long as the process: each test starts with no event assigned.
        val uid = runBlocking { backend.ensureSignedIn() }
        db.collection("managedDevices/$uid/sessions").get().result.documents.forEach { db.document("managedDevices/$uid/sessions/${it.id}").delete() }
    }

    /** Runs the main looper (and its clock) until [done] holds. */
    private fun until(step: Duration = Duration.ofMillis(50), done: () -> Boolean) {
        repeat(200) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(5)
        }
        throw AssertionError("timed out; seen $seen, statuses $statuses")
    }

    private fun event(id: String, state: String = "active", version: Int = 1) {
        val uid = runBlocking { backend.ensureSignedIn() }
        db.document("managedDevices/$uid/sessions/$id").set(emptyMap<String, Any>())
        db.document("managedSessions/$id").set(mapOf("id" to id, "deviceUid" to uid, "eventName" to "Gala $id",
            "state" to state, "configVersion" to version, "schemaVersion" to 3))
    }

    private fun start(id: String) {
        event(id)
        scope.launch { tv.restore(false); tv.startSession() }
        until { seen.any { it is SessionConfig && it.id == id } }
    }

    @Test
    fun pairingCodeIsShownRenewedAndRetriedOffline() {
        db.disableNetwork()
        controls.startIdleTimer()
        until { "Connect to the internet to set up this wall" in seen }
        db.enableNetwork()
        until(Duration.ofSeconds(1)) { urls.size == 1 }
        until(Duration.ofMinutes(1)) { urls.size == 2 }
        assertTrue(urls.all { it.startsWith("https://app.vendor.example/sign#setup=") })
        assertNotEquals(urls[0], urls[1])
        controls.stop()
    }

    @Test
    fun assignedEventIsShownAndTheLegacyWallCanReturn() {
        start("ev-j17")
        assertEquals("Gala ev-j17", tv.currentSession()!!.eventName)
        assertTrue(tv.isConnected() && tv.isManaged())
        controls.toggleSession()
        until { "legacy" in seen }
        assertTrue(!tv.isManaged())
        controls.toggleSession()
        until { seen.count { it is SessionConfig } == 2 }
    }

    @Test
    fun registrationAndSignatureReachTheServerAndRefusalsCarryTheReason() = runBlocking {
        event("ev-j18")
        val session = backend.fetchSession("ev-j18")!!
        tv.register(session, mapOf("name" to "Ann"))
        assertTrue(tv.registration.value.registered)
        val draft = Draft(listOf(Stroke(listOf(StrokePoint(1f, 2f, time = 3), StrokePoint(4f, 5f, time = 6)), InkColor.DEFAULT)))
        val input = tv.registration.prepare(draft)
        assertEquals(input, tv.registration.value.pending)
        backend.submitAnswers(input)
        val stored = db.document("managedSessions/ev-j18/submissions/${input.submissionId}").get().result
        assertEquals(mapOf("name" to "Ann"), stored.get("answers"))
        event("ev-j18", state = "closed")
        val refused = runCatching { backend.submitAnswers(tv.registration.prepare(draft)) }.exceptionOrNull()
        assertEquals("This event is not taking signatures", (refused as ManagedRequestException).detail)
    }

    @Test
    fun phoneSubmissionIsStoredShownAndAcknowledged() {
        start("ev-j19")
        val json = SignatureEncoder.encode(Draft(listOf(Stroke(listOf(StrokePoint(1f, 1f, time = 1)), InkColor.DEFAULT))))
        runBlocking {
            backend.callManagedFunction("managedSubmit", mapOf("sessionId" to "ev-j19", "submissionId" to "phone-1",
                "schemaVersion" to 3, "answers" to emptyMap<String, String>(), "vectorDataJson" to json))
        }
        until { "signer:phone-1" in seen }
        assertTrue("ev-j19/phone-1" in seen)
        until { db.document("managedSessions/ev-j19/submissions/phone-1").get().result.getBoolean("acked") == true }
        assertTrue(tv.queuedUploads().isEmpty())
        assertEquals(listOf("phone-1"), runBlocking { dao.getBySession("ev-j19") }.map(SignatureEntity::id))
    }

    @Test
    fun drawDocumentReachesTheDrawCallback() {
        start("ev-j20")
        val winner = mapOf("name" to "Bo", "maskedPhone" to "***12")
        db.document("managedSessions/ev-j20/display/current").set(mapOf("sessionId" to "ev-j20", "revision" to 2,
            "mode" to "luckyDraw", "roster" to listOf(winner), "receipt" to mapOf("requestId" to "r", "roundId" to "d",
                "roundNumber" to 1, "cutoffMs" to 0, "startedAtMs" to 0, "revealAtMs" to 1000, "finishAtMs" to 5000,
                "winners" to listOf(winner, winner))))
        until { seen.any { it is DrawDisplay } }
        val view = LuckyDrawView(app).apply { state = seen.last { it is DrawDisplay } as DrawDisplay }
        assertEquals(listOf(0, 1, 2, 2), listOf(999L, 1000L, 2000L, 5000L).map(view::revealed))
        db.document("managedSessions/ev-j20/display/current").set(mapOf("sessionId" to "other", "revision" to 3, "mode" to "wall"))
        db.document("managedSessions/ev-j20/display/current").delete()
        until { seen.last() == null }
    }

    @Test
    fun unreachableServerIsReportedThenRecovered() {
        db.disableNetwork()
        scope.launch { tv.startSession() }
        until { "Event service unreachable. Retrying\u2026" in statuses }
        assertTrue(!tv.isConnected())
        db.enableNetwork()
        until(Duration.ofMillis(250)) { tv.isConnected() }
        assertNull(statuses.last())
    }
}
