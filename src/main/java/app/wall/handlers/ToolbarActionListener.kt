/*
 * Dispatches toolbar clicks by action number to the activity: locking the panel, opening settings,
 * clearing the canvas, saving the drawing, reloading the wall, or choosing a logo, background or
 * backup target. Saving has two paths. Outside the default session, the draft is prepared through
 * the registration state and saved by RegistrationSaveJob. In the default session, it is compared
 * with the last saved encoding and saved by ShowcaseSaveJob. isSubmitting is set before either job
 * is launched, so further save taps return early.
 */
package app.wall.handlers

import android.app.AlertDialog
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.signature2.WallBackupTarget
import app.signature2.SignatureCodec.json as wallJson
import app.session2.ManagedSubmitInput as LoadedRemotePayload
import app.signature.Draft as Signature
import com.quatetix.wall.MainActivity
import kotlinx.coroutines.launch

class ToolbarActionListener(val activity: MainActivity, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                activity.panelState.locked = !activity.panelState.locked
                activity.applyPanelState(true)
            }
            1 -> activity.showSettingsOverlay()
            2 -> {
                // Clearing is refused while a registration is pending or a save is running.
                // Resetting the baseline means the next drawing is never rejected as already
                // saved.
                if (activity.registrationState.value.pending == null && !activity.isSubmitting) {
                    activity.canvasView.clear()
                    activity.lastSavedSignature.encoded = null
                }
            }
            3 -> {
                if (activity.pendingSessionId != "default-session") {
                    if (activity.isSubmitting) return
                    val canvas = activity.canvasView
                    // The strokes are copied into a new list at this moment, so later additions to
                    // the canvas's list are not part of the draft.
                    val capturedDraft = Signature(
                        buildList {
                            addAll(canvas.currentDraft().strokes)
                        },
                        null,
                    )
                    val registration = activity.registrationState
                    val isRemote = registration.value.pending != null
                    // A pending registration is resubmitted even with a blank canvas because its
                    // payload already exists; only a fresh submission needs strokes.
                    if (!isRemote && capturedDraft.isBlank()) {
                        Toast.makeText(activity, "Signature is blank", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // The pending payload is reused when present; otherwise prepare builds one and
                    // may throw. In that case the toast falls back to a generic prompt, while
                    // statusMessage becomes empty if the exception has no message.
                    val captured: LoadedRemotePayload = try {
                        registration.value.pending ?: registration.prepare(
                            capturedDraft
                        )
                    } catch (exception: Exception) {
                        Toast.makeText(
                            activity,
                            exception.message ?: "Please review your drawing",
                            Toast.LENGTH_LONG,
                        ).show()
                        activity.statusMessage = exception.message ?: ""
                        return
                    }
                    activity.isSubmitting = true
                    activity.statusMessage = ""
                    activity.lifecycleScope.launch(
                        block = { RegistrationSaveJob(
                            activity,
                            captured,
                        ).run() }
                    )
                } else {
                    if (activity.isSubmitting) return
                    // Saving waits until the session's signatures have finished loading.
                    if (activity.sessionLoading) {
                        Toast.makeText(activity, "Loading signatures", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val canvas = activity.canvasView
                    val capturedDraft = Signature(
                        buildList {
                            addAll(canvas.currentDraft().strokes)
                        },
                        null,
                    )
                    if (capturedDraft.isBlank()) {
                        Toast.makeText(activity, "Signature is blank", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val encodedForBaseline = wallJson.encodeToString(Signature.serializer(), capturedDraft)
                    val baseline = activity.lastSavedSignature.encoded
                    // Equal encodings mean the drawing matches the last saved one, so the save is
                    // refused with a toast.
                    if (encodedForBaseline == baseline) {
                        Toast.makeText(activity, "Signature already saved", Toast.LENGTH_SHORT).show()
                        return
                    }
                    activity.isSubmitting = true
                    activity.lifecycleScope.launch(
                        block = { ShowcaseSaveJob(activity, capturedDraft).run() },
                    )
                }
            }
            4 -> activity.showSettingsOverlay()
            5 -> {
                // Remote signing is finished before the wall reload is launched on the lifecycle
                // scope, which cancels the load if the activity is destroyed.
                activity.finishRemote(true)
                activity.lifecycleScope.launch { MainActivity.loadWall(activity, null) }
            }
            6 -> {
                // With a local logo present, the user chooses between replacing and removing it;
                // otherwise the image picker opens directly.
                if (activity.localLogo != null) {
                    AlertDialog.Builder(activity)
                        .setTitle("Rotating Sphere logo")
                        .setItems(arrayOf("Choose image", "Remove local logo"), MainDialogClickListener(activity, 0))
                        .setNegativeButton("Cancel", null)
                        .show()
                } else {
                    activity.launchImagePicker(activity.logoDocumentPicker, activity.logoContentPicker)
                }
            }
            7 -> {
                // The three item positions go to MainDialogClickListener kind 1, which receives
                // the index of the tapped row.
                AlertDialog.Builder(activity)
                    .setTitle("Background on this display")
                    .setItems(
                        arrayOf(
                            "Solid colour",
                            "Choose image",
                            "Reset to wall background",
                        ),
                        MainDialogClickListener(activity, 1),
                    )
                    .setNegativeButton("Cancel", null)
                    .show()
            }
            else -> {
                // The tapped row index maps straight into targets because the names are built from
                // the same list in the same order.
                val targets = activity.managedSnapshot().targets
                // Any open dialog is dismissed first, and the new one is stored in activeDialog so
                // the next call can dismiss it.
                activity.activeDialog?.dismiss()
                activity.activeDialog = AlertDialog.Builder(activity)
                    .setTitle("Choose backup target")
                    .setItems(
                        targets.map(WallBackupTarget::displayName).toTypedArray(),
                        { _, which -> activity.selectSession(targets[which].sessionIdOrDefault()) },
                    )
                    .setNegativeButton("Cancel", null)
                    .show()
            }
        }
    }
}
