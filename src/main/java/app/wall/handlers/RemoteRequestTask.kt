/*
 * Runs the activity's handling of one remote request as a suspend call and turns any failure into
 * a remote-unavailable report, but only for the session generation captured when the task was
 * built.
 */
package app.wall.handlers

import remote.RemoteRequest
import com.quatetix.wall.MainActivity
import java.util.concurrent.CancellationException

class RemoteRequestTask(
    private val activity: MainActivity,
    private val request: RemoteRequest,
    private val generation: Long
) {
    suspend operator fun invoke() {
        try {
            activity.handleRemoteRequest(request)
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the coroutine still ends as cancelled; only other
            // failures reach the generation check below.
            throw error
        } catch (error: Throwable) {
            // Errors are reported only if no newer session has started and the default session is
            // still current.
            if (generation == activity.sessionGeneration && activity.pendingSessionId == "default-session") {
                activity.onRemoteUnavailable(error)
            }
        }
    }
}
