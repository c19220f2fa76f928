/*
 * Submits a guest registration to the managed backend. On success it clears the form state, rows,
 * focus and canvas, but only if this same registration object is still pending. Failures are
 * reported by toast unless a newer submission has replaced it, and the outer finally always resets
 * the submitting flag and rebuilds the form.
 */
package app.wall.handlers

import android.widget.Toast
import app.session2.GuestState
import app.session2.ManagedRequestException
import app.session2.ManagedSubmitInput
import com.quatetix.wall.MainActivity
import errors.describeError
import java.util.concurrent.CancellationException

class RegistrationSaveJob(
  private val activity: MainActivity,
  private val registration: ManagedSubmitInput,
) {
  suspend fun run() {
    try {
      try {
        activity.managedBackend.submitAnswers(registration)
        val remoteState = activity.registrationState.value as GuestState
        // Identity comparison: if the pending input was replaced while the request ran, the newer
        // submission owns the form and nothing is cleared.
        if (remoteState.pending === registration) {
          activity.registrationState.clear()
          activity.registrationView.rows.clear()
          activity.registrationView.focused = null
          activity.canvasView.clear()
          Toast.makeText(activity, "Saved", Toast.LENGTH_SHORT).show()
        }
      } catch (error: CancellationException) {
        throw error
      } catch (error: Exception) {
        val remoteState = activity.registrationState.value as GuestState
        // Returning here still runs the outer finally.
        if (remoteState.pending !== registration) return
        // Only a ManagedRequestException that carries a detail drops the pending input and marks
        // the guest unregistered; other errors leave pending set.
        if (error is ManagedRequestException && error.detail != null) {
          remoteState.pending = null
          remoteState.registered = false
        }
        Toast.makeText(activity, describeError(error), Toast.LENGTH_LONG).show()
      }
    } finally {
      activity.isSubmitting = false
      activity.rebuildRegistrationForm("")
    }
  }
}
