/*
 * Runs as a no-argument callback after a confirmation or a finished deletion. Kind 0 launches
 * DeleteAllCoroutine through runBusy with a kind-2 instance as its completion, so the panel is
 * rebuilt once deletion ends. Deletion starts only while the default session is pending.
 */
package app.wall.handlers

import android.widget.FrameLayout
import com.quatetix.wall.MainActivity

// kind 0 deletes all signatures of the session, other kinds refresh the panel.
class ClearAllAction(val activity: MainActivity, val panel: FrameLayout, val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val onDone = ClearAllAction(activity, panel, 2)
                if (activity.pendingSessionId == "default-session") {
                    // The id is read before the job starts so the job can later tell whether the
                    // session changed.
                    val sessionId = activity.pendingSessionId
                    activity.runBusy(
                        "Deleting signatures…",
                        DeleteAllCoroutine(
                            activity,
                            sessionId,
                            onDone,
                        ),
                    )
                }
            }
            1 -> activity.rebuildSettings(panel)
            else -> activity.rebuildSettings(panel)
        }
    }
}
