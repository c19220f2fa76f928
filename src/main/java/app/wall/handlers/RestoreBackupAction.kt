/*
 * Prepares a backup restore. It reads and checks the backup file, builds a summary and a
 * destination-specific warning, then replaces any open dialog with a confirmation whose Restore
 * button hands the file to RestoreBackupClickListener. Only the read runs on the IO dispatcher,
 * and the rest runs in the caller's context. requireBackupTarget is called before reading, during
 * the check and again before the dialog, so the target is looked up again after the slower steps.
 */
package app.wall.handlers

import android.app.AlertDialog
import android.net.Uri
import app.session2.Background
import app.signature2.BackgroundPreview
import app.signature2.SignatureDocument
import com.quatetix.wall.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RestoreBackupAction(
    private val activity: MainActivity,
    private val destination: String,
    private val backupUri: Uri
) : suspend () -> Unit {
    override suspend fun invoke() {
        activity.requireBackupTarget(destination)
        val backupFile = withContext(Dispatchers.IO) {
            ReadBackupCoroutine(activity, backupUri, null).invokeSuspend(Unit) as SignatureDocument
        }
        // Validates the backup against the destination's config before anything is shown.
        backupFile.checkRestoreTarget(destination, activity.requireBackupTarget(destination).config)
        val session = backupFile.session
        // A null session marks a version 1 backup. For a local copy, the original session ID is
        // shown instead of the local one.
        val source = if (session == null) "Version 1 signature backup. " else "Event: ${session.eventName} (${session.originalSessionId ?: session.id}). ${if (session.originalSessionId != null) "Local copy. " else ""}Style: ${session.wallStyle}; background: ${session.background.kind}, ${session.background.color}, ${session.background.fit}, brightness ${session.background.brightness}. "
        val signatures = backupFile.signatures
        // The default session gets an appearance warning. Any other destination gets a fixed
        // message saying only local signatures are merged into the closed event.
        val warning = if (destination == "default-session") {
            if (session == null) {
                "The current appearance will be kept."
            } else {
                val store = activity.managedBackgroundStore!!
                // The background is loaded only to learn whether it is available, and any loaded
                // result is recycled right away.
                val loaded = store.load(session.originalSessionId ?: session.id, session.background, false)
                loaded.getOrNull()?.recycle()
                val background = backupFile.session?.background
                // A missing image falls back to the saved solid colour
                val preview = if (background == null) {
                    BackgroundPreview(null, null)
                } else if (background.kind == "image" && loaded.isFailure) {
                    BackgroundPreview(
                        Background("solid", background.color, null, background.fit, background.brightness),
                        "Background image unavailable. This backup contains a reference only; use the saved solid colour as fallback."
                    )
                } else {
                    BackgroundPreview(background, null)
                }
                // Without a preview warning, the generic message is used.
                preview.warning ?: "Saved appearance will be applied locally."
            }
        } else {
            "Only local signatures will be merged into this closed event. Server appearance, closed state and admin access stay unchanged."
        }
        activity.requireBackupTarget(destination)
        activity.statusMessage = "Backup checked: ${signatures.size} signatures"
        activity.activeDialog?.dismiss()
        val restoreDialog = AlertDialog.Builder(activity)
            .setTitle("Restore backup?")
            .setMessage("$source\n${signatures.size} signatures found. Destination: $destination. Existing IDs anywhere on this TV will be skipped without moving or replacing them.\n$warning")
            .setNegativeButton("Cancel", null)
            .setPositiveButton(
                "Restore",
                RestoreBackupClickListener(activity, backupFile, destination)
            )
            .show()
        // Kept so the next flow can dismiss it first, as done above.
        activity.activeDialog = restoreDialog
    }
}
