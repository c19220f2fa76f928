package app.wall

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import codes.CodeGenerator
import com.quatetix.wall.AuroraApp
import remote.RemoteSessionUnavailableException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import remote.RemoteRequest
import remote.RemoteRequestValidator
import remote.RequestDecision
import remote.SessionCodeTakenException

/** The rules of remote sessions that RemoteSigningTest does not reach. */
@RunWith(RobolectricTestRunner::class)
class RemoteSignatureRepositoryTest {
    private val app = RuntimeEnvironment.getApplication() as AuroraApp
    private val repository = app.remoteRepository
    private val now = System.currentTimeMillis()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private suspend fun open(expiresAt: Long = now + 43_200_000L): String {
        repository.auth.signInAnonymously().await()
        val code = CodeGenerator().next()
        repository.createSession(code, SignLinks.hash(code), now, expiresAt)
        return code
    }

    @Test
    fun takenCodeHandledRequestAndEndedSessionsAreRefused() = runBlocking {
        val code = open()
        val taken = runCatching { repository.createSession(code, SignLinks.hash(code), now, now + 1) }
        assertTrue(taken.exceptionOrNull() is SessionCodeTakenException)
        assertEquals(RequestDecision.Ignored, RemoteRequestValidator().validate(RemoteRequest("r", "{\"strokes\":[]}", null, now), true))

        val errors = mutableListOf<Throwable>()
        repository.observeSession(code, {}, {}, { errors += it })
        repository.closeSession(code)
        idle()
        assertEquals("closed", (errors.single() as RemoteSessionUnavailableException).reason)
        val expired = mutableListOf<Throwable>()
        repository.observeSession(open(expiresAt = now), {}, {}, { expired += it })
        idle()
        assertEquals("expired", (expired.single() as RemoteSessionUnavailableException).reason)
    }
}
