/*
 * Loads a background on the IO dispatcher through the callback, stores it on the activity and
 * passes it to the showcase wall view. Failures show a long toast, and the finally block always
 * clears the loading flag and rebuilds the settings card if one exists.
 */
package app.wall.handlers

import android.widget.Toast
import app.graphics.scene.Selection as LocalBackground
import com.quatetix.wall.MainActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackgroundApplyJob(private val activity: MainActivity, private val callback: () -> LocalBackground?) {
  suspend fun run() {
    try {
      activity.background = withContext(Dispatchers.IO) { (callback)() }
      activity.showcaseWallView.setLocalBackground(activity.background)
    } catch (error: CancellationException) {
      // Cancellation is rethrown so the coroutine still stops; the generic Exception handler below
      // would otherwise swallow it.
      throw error
    } catch (error: Exception) {
      Toast.makeText(
        activity,
        "Background could not be applied. Choose a JPEG, PNG or WebP up to 5 MiB.",
        Toast.LENGTH_LONG,
      ).show()
    } finally {
      activity.loadingBackground = false
      activity.settingsCard?.let(activity::rebuildSettings)
    }
  }
}
