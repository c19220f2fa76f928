/*
 * Runs one activity-bound load or reset, chosen by taskId, and returns the loaded object, Unit or
 * null as an untyped value. Id 0 loads the local background, and any id not listed loads the
 * sphere logo. Ids 2 to 5 build a backend, a preferences object and two stores. Id 1 resets remote
 * session state, and ids 6 and 7 delete the stored logo and the stored background data.
 */
package app.wall.handlers

import android.content.Context
import androidx.core.view.isVisible
import app.graphics.scene.DrawMode
import app.graphics.scene.ImageFileStore
import app.graphics.scene.LocalBackgroundStore
import app.session2.Background
import app.session2.ManagedBackend
import com.quatetix.wall.MainActivity

class WallLoadTask(
    val activity: MainActivity,
    val taskId: Int
) : () -> Any? {
    override fun invoke(): Any? {
        val mainActivity = activity
        return when (taskId) {
            0 -> mainActivity.localBackgroundStore.load()
            1 -> {
                // Drops pending signature ids and the prior registration; when managed, it also
                // bumps stopCounter, resets the showcase background and returns to grid layout
                // before the lucky draw view is detached and hidden.
                mainActivity.pendingSignatures.ids.clear()
                mainActivity.previousRegistration = null
                if (mainActivity.managedCoordinator.isManaged()) {
                    mainActivity.stopCounter = mainActivity.stopCounter.plus(1L)
                    mainActivity.showcaseWallView.apply {
                        defaultBackground = Background()
                        defaultBackgroundBitmap = null
                        invalidate()
                    }
                    mainActivity.setLayoutModeAndRefresh(DrawMode.GRID)
                }
                val view = mainActivity.luckyDrawView
                view.detached = true
                view.state = null
                view.contentDescription = null
                view.invalidate()
                mainActivity.luckyDrawView.isVisible = false
                mainActivity.remoteJoinHidden = true
                mainActivity.managedControls.startIdleTimer()
                mainActivity.updateInputMode()
                Unit
            }
            2 -> if (mainActivity.packageName.endsWith(".debug")) ManagedBackend() else ManagedBackend()
            3 -> mainActivity.getSharedPreferences("legacy-backup-appearance", Context.MODE_PRIVATE)
            4 -> LocalBackgroundStore(mainActivity.applicationContext)
            5 -> ImageFileStore(mainActivity.applicationContext, "wall-sphere-logo")
            6 -> {
                mainActivity.sphereLogoStore.remove()
                null
            }
            7 -> {
                val store = mainActivity.localBackgroundStore
                // check throws IllegalStateException if the synchronous commit of the cleared
                // preferences returns false, so the file store is not removed in that case.
                check(store.prefs.edit().clear().commit())
                store.fileStore.remove()
                null
            }
            else -> mainActivity.sphereLogoStore.load()
        }
    }
}
