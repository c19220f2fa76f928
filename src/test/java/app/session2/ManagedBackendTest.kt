package app.session2

import android.app.Application
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The backend's rules that ManagedWallTest does not reach. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ManagedBackendTest {
    private val backend = ManagedBackend()
    private val db = FirebaseFirestore.getInstance()

    @Test
    fun configMustMatchItsDocumentAndAMissingOneIsNull() = runBlocking {
        db.document("managedSessions/cfg-b").set(
            mapOf("id" to "cfg-a", "deviceUid" to "tv", "eventName" to "Gala", "state" to "active", "configVersion" to 1, "schemaVersion" to 2),
        )
        assertTrue(runCatching { backend.fetchSession("cfg-b") }.exceptionOrNull() is IllegalArgumentException)
        assertNull(backend.fetchSession("cfg-none"))
    }

    @Test
    fun sessionsAreListedAcrossPagesAndHeartbeatSamplesServerTime() = runBlocking {
        val uid = backend.ensureSignedIn()
        // Pages of 100 without repeats.
        repeat(101) { db.document("managedDevices/$uid/sessions/s%03d".format(it)).set(emptyMap<String, Any>()) }
        assertEquals((0..100).map { "s%03d".format(it) }, backend.listSessionIds(uid))
        repeat(101) { db.document("managedDevices/$uid/sessions/s%03d".format(it)).delete() }
        backend.heartbeat("ev-open", 1)
        assertTrue(Math.abs(backend.serverTimeOffsetMs!! - System.currentTimeMillis()) < 5_000)
    }
}
