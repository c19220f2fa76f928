/*
 * Starts the managed session. If startup throws anything but cancellation, it shows a restart hint
 * in the status view and logs a warning instead of failing.
 */
package app.wall.handlers

import android.util.Log
import app.session2.startSession
import com.quatetix.wall.MainActivity
import java.util.concurrent.CancellationException

class ManagedStartupFallback(
    private val activity: MainActivity
) {
    suspend operator fun invoke() {
        try {
            activity.managedCoordinator.startSession()
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the caller's scope still stops.
            throw error
        } catch (error: Exception) {
            activity.statusView.text = "Event service unavailable. Restart to retry."
            activity.statusView.visibility = android.view.View.VISIBLE
            Log.w("AuroraWall", "Managed session startup unavailable")
        }
    }
}
