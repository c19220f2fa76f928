package app.wall.handlers

import android.util.Log
import com.quatetix.wall.MainActivity
import java.util.concurrent.CancellationException

class BackupOperationTask(
    private val block: suspend () -> Unit,
    private val activity: MainActivity,
    private val label: String
) {
    suspend operator fun invoke() {
        try {
            block.invoke()
            // Done is set only if no other status replaced this label while the block ran.
            if (activity.backupStatus == label) {
                activity.backupStatus = "Done"
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Log.w("SignatureBackup", "Data operation failed", error)
            activity.backupStatus = "Could not complete: ${error.localizedMessage ?: "Please try again"}"
        } finally {
            activity.busy = false
            if (!activity.isDestroyed) {
                activity.rootLayout?.let { activity.attachLayout(it) }
            }
        }
    }
}
