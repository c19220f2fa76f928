package app.wall.handlers

import android.util.Log
import com.quatetix.wall.MainActivity
import java.util.concurrent.CancellationException

class ManagedStartupFallback(
    private val activity: MainActivity
) {
    suspend operator fun invoke() {
        try {
            activity.managedCoordinator.startSession()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            activity.managedConnectionStatus.text = "Event service unavailable. Restart to retry."
            activity.managedConnectionStatus.visibility = android.view.View.VISIBLE
            Log.w("AuroraWall", "Managed session startup unavailable")
        }
    }
}
