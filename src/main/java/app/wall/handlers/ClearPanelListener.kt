/*
 * Click handler for the settings panel's buttons. The closing branch detaches the panel and
 * restores the settings button, input mode and system bars. The other branch only opens a dialog,
 * passing a kind-0 ClearAllAction as its action.
 */
package app.wall.handlers

import android.view.View
import android.widget.FrameLayout
import com.quatetix.wall.MainActivity

// kind 0 closes the panel, any other kind asks to clear all signatures.
class ClearPanelListener(val activity: MainActivity, val panel: FrameLayout, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                activity.rootView.removeView(panel)
                // settingsCard is cleared only when it refers to this panel, so closing a stale
                // panel does not drop a newer card.
                if (activity.settingsCard == panel) activity.settingsCard = null
                activity.settingsButton.visibility = View.VISIBLE
                activity.updateInputMode()
                activity.applySystemBars()
            }
            else -> activity.showDialog(
                "Clear all signatures?",
                "This permanently deletes all saved signatures from this wall. Export a backup first.",
                ClearAllAction(activity, panel, 0),
            )
        }
    }
}
