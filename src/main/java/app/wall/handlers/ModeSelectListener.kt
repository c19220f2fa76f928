package app.wall.handlers

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import app.wall.data.WallSession
import app.wall.mode.SessionType
import app.session2.Background
import app.wall.SignLinks
import app.graphics.scene.DrawMode as WallLayout
import com.quatetix.wall.MainActivity
import kotlinx.coroutines.launch

// kind 0 picks a wall layout, any other kind picks a session mode.
class ModeSelectListener(
    val activity: MainActivity,
    val option: Enum<*>,
    val panel: FrameLayout,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val layout = panel
        when (kind) {
            0 -> {
                // Layout choices take effect only in the default session. Other sessions ignore
                // the tap and do not refresh the panel.
                if (activity.currentSessionId == "default-session") {
                    val wallLayout = option as WallLayout
                    activity.selectedLayout = wallLayout
                    activity.applyLayout(wallLayout)
                    val session = activity.wallSession
                    // A session is written only if one exists or the layout differs from the
                    // default, so picking the default on a fresh wall stores nothing.
                    if (session != null || wallLayout.differsFromDefault()) {
                        val layoutId = wallLayout.id
                        activity.updateWallSession(
                            session?.copy(layoutId = layoutId)
                                ?: WallSession("default-session", "Legacy wall", layoutId, Background(), null)
                        )
                        activity.saveWallSettings()
                    }
                    activity.refreshPanel(layout)
                }
            }
            else -> {
                val modeState = activity.modeState
                val sessionType = option as SessionType
                // Reselecting the current mode changes nothing, but the panel is still refreshed
                // below.
                if (modeState.mode != sessionType) {
                    modeState.mode = sessionType
                    activity.updateControls()
                    // Local mode handling runs only without a remote connection and not as a
                    // guest. Otherwise only the status message is cleared.
                    if (activity.remoteConnection == null && !activity.isRemoteGuest) {
                        when (sessionType) {
                            SessionType.PRIVATE_WALL -> activity.showLocalWall(true)
                            SessionType.BURST_SIGNING -> {
                                if (activity.currentSessionId == "default-session" && !activity.isRemoteGuest) {
                                    activity.remoteJoinPanelView.setCaption("Scan to sign")
                                    val remoteId = activity.remoteSessionId
                                    // An existing remote id is reused. A new session is prepared
                                    // only when none exists and none is being prepared.
                                    if (remoteId != null) {
                                        activity.remoteJoinPanelView.showJoinUrl(
                                            SignLinks.joinUrl(remoteId)
                                        )
                                    } else if (!activity.isPreparingRemote) {
                                        // The bumped generation lets SessionMatchCheck drop
                                        // results from earlier preparations. Shown ids are cleared
                                        // so the new session starts empty.
                                        val generation = ++activity.remoteGeneration
                                        activity.isPreparingRemote = true
                                        activity.shownSignatureIds.clear()
                                        activity.remoteJoinPanelView.showStatus("Preparing remote session")
                                        activity.lifecycleScope.launch(
                                            block = RemoteSessionCoroutine(
                                                activity,
                                                generation,
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        activity.setStatusMessage("")
                    }
                }
                activity.refreshPanel(layout)
            }
        }
    }
}
