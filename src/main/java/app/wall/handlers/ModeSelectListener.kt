/*
 * Click handler for option buttons in the settings panel; the chosen enum is cast to a wall layout
 * or a session input mode depending on kind. Picking a layout applies it and persists it into the
 * local document. Picking a mode updates the input mode. When no remote connection exists and this
 * device is not a remote guest, it then either finishes remote signing or shows a join link. If no
 * remote session id exists yet, it starts a RemoteSessionJoin coroutine instead. The panel is
 * rebuilt after every mode pick, and after a layout pick only while the default session is
 * pending.
 */
package app.wall.handlers

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import app.signature2.SessionMetadata as WallSession
import input.InputMode as SessionType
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
                if (activity.pendingSessionId == "default-session") {
                    val wallLayout = option as WallLayout
                    activity.layoutMode = wallLayout
                    activity.setLayoutModeAndRefresh(wallLayout)
                    val session = activity.localDocument
                    // A document is written when one already exists or the layout differs from the
                    // default, so picking the default layout with no document stores nothing.
                    // Without a document, a new default-session one is built with a default
                    // Background.
                    if (session != null || wallLayout.differsFromDefault()) {
                        val layoutId = wallLayout.id
                        activity.saveLocalDocument(
                            session?.copy(wallStyle = layoutId)
                                ?: WallSession("default-session", "Legacy wall", layoutId, Background(), null)
                        )
                    }
                    activity.rebuildSettings(layout)
                }
            }
            else -> {
                val modeState = activity.inputModeState
                val sessionType = option as SessionType
                // Re-selecting the current mode changes nothing and only rebuilds the panel.
                if (modeState.mode != sessionType) {
                    modeState.mode = sessionType
                    activity.updateInputMode()
                    // The remote session is driven only when no connection is open and this device
                    // is not a guest; otherwise the status message is cleared instead.
                    if (activity.remoteConnection == null && !activity.isRemoteGuest) {
                        when (sessionType) {
                            SessionType.LOCAL -> activity.finishRemote(true)
                            SessionType.REMOTE -> {
                                if (activity.pendingSessionId == "default-session" && !activity.isRemoteGuest) {
                                    activity.remoteJoinPanelView.setCaption("Scan to sign")
                                    val remoteId = activity.remoteSessionId
                                    // An existing remote id is reused to show its join URL without
                                    // creating another session.
                                    if (remoteId != null) {
                                        activity.remoteJoinPanelView.showJoinUrl(
                                            SignLinks.joinUrl(remoteId)
                                        )
                                    } else if (!activity.sessionPending) {
                                        // sessionPending stops a second tap from starting another
                                        // join while one is in flight. The incremented generation
                                        // lets a check such as SessionMatchCheck reject older
                                        // work: after 3 becomes 4, a join tagged 3 no longer
                                        // matches.
                                        val generation = ++activity.sessionGeneration
                                        activity.sessionPending = true
                                        // Request ids from an earlier remote session are
                                        // forgotten, so they are not treated as already handled.
                                        activity.handledRequestIds.clear()
                                        activity.remoteJoinPanelView.showStatus("Preparing remote session")
                                        activity.lifecycleScope.launch(
                                            block = { RemoteSessionJoin(
                                                activity,
                                                generation,
                                            ).run() }
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        activity.statusMessage = ""
                    }
                }
                activity.rebuildSettings(layout)
            }
        }
    }
}
