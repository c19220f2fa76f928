/*
 * Runs the close of one remote session as a coroutine body, marking it closed through the
 * repository MainActivity returns. The caller gets nothing back, not even whether the close
 * happened.
 */
package app.wall.handlers

import com.quatetix.wall.MainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that asks the activity's session manager to close the given session.
 * A failure is caught and ignored.
 */
internal class CloseRemoteSessionCoroutine(
    private val activity: MainActivity,
    private val sessionId: String
) {
    suspend fun invoke(scope: CoroutineScope) {
        // runCatching swallows every throwable from closeSession, cancellation included, so a
        // failed close never reaches the caller.
        runCatching {
            activity.remoteRepository().closeSession(sessionId)
        }
    }
}
