/*
 * Tells whether captured remote work is still current: the default session is pending, and the
 * remote id and the generation are unchanged.
 */
package app.wall.handlers

import com.quatetix.wall.MainActivity

class SessionMatchCheck(val activity: MainActivity, val remoteId: String, val generation: Long) : () -> Boolean {
    override fun invoke(): Boolean {
        return activity.pendingSessionId == "default-session" &&
            activity.remoteSessionId == remoteId &&
            activity.sessionGeneration == generation
    }
}
