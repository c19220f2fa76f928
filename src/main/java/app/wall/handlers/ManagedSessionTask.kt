package app.wall.handlers

import app.wall.RemoteSignatureSubmission
import com.quatetix.wall.MainActivity
import java.util.concurrent.CancellationException

class ManagedSessionTask(
    private val activity: MainActivity,
    private val request: RemoteSignatureSubmission,
    private val generation: Long
) {
    suspend operator fun invoke() {
        try {
            MainActivity.submitSignature(activity, request)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // Errors are reported only if no newer session has started and the default session is
            // still current.
            if (generation == activity.sessionGeneration && activity.currentSessionId == "default-session") {
                activity.reportError(error)
            }
        }
    }
}
