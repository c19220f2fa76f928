/*
 * Gets a logo bitmap from the callback on the IO dispatcher, stores it as the activity's local
 * logo and refreshes the event logo; errors become a long toast.
 */
package app.wall.handlers

import android.graphics.Bitmap
import android.widget.Toast
import com.quatetix.wall.MainActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LogoApplyJob(private val activity: MainActivity, private val callback: () -> Bitmap?) {
  suspend fun run() {
    try {
      activity.localLogo = withContext(Dispatchers.IO) { (callback)() }
      activity.refreshEventLogo()
    } catch (error: CancellationException) {
      throw error
    } catch (error: Exception) {
      Toast.makeText(
        activity,
        "Logo could not be applied. Choose a JPEG, PNG or WebP up to 5 MiB.",
        Toast.LENGTH_LONG,
      ).show()
    } finally {
      // Runs on success, failure and cancellation alike, so the loading flag cannot stay set.
      activity.loadingLogo = false
      activity.settingsCard?.let(activity::rebuildSettings)
    }
  }
}
