/*
 * Runs a suspend block, reports its outcome in the activity's status message, then always clears
 * the busy flag and rebuilds the settings card.
 */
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
            // "Done" replaces the status only while it still equals the label, so a message the
            // block set itself is kept.
            if (activity.statusMessage == label) {
                activity.statusMessage = "Done"
            }
        } catch (error: CancellationException) {
            // Rethrown so cancellation is not shown as a failure.
            throw error
        } catch (error: Exception) {
            Log.w("SignatureBackup", "Data operation failed", error)
            activity.statusMessage = "Could not complete: ${error.localizedMessage ?: "Please try again"}"
        } finally {
            activity.settingsBusy = false
            if (!activity.isDestroyed) {
                activity.settingsCard?.let { activity.rebuildSettings(it) }
            }
        }
    }
}
