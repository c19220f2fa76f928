/*
 * Signs in anonymously if no user exists, creates a remote session, shows its join payload and
 * starts observing it for submissions and unavailability. A generation number guards the steps:
 * once the activity no longer treats this generation as current, the job stops and closes any
 * session it created. Errors are reported only for the current generation, and the pending flag is
 * cleared only when the session generation still matches.
 */
package app.wall.handlers

import com.quatetix.wall.MainActivity
import kotlinx.coroutines.tasks.await

class RemoteSessionJoin(private val activity: MainActivity, private val generation: Long) {
  suspend fun run() {
    try {
      val repository = activity.remoteRepository()
      if (repository.auth.currentUser == null) repository.auth.signInAnonymously().await()
      // A newer join request supersedes this one.
      if (!activity.isCurrentRemote(generation)) return
      val session = activity.createRemoteSession(repository)
      if (!activity.isCurrentRemote(generation)) {
        // The session is no longer wanted; closing it is best effort.
        runCatching { repository.closeSession(session.sessionCode) }
        return
      }
      activity.remoteSessionId = session.sessionCode
      activity.remoteJoinPanelView.showJoinPayload(session.joinPayload)
      activity.rpcClient = repository.observeSession(
        session.sessionCode,
        {},
        activity::onRemoteSubmission,
        activity::onRemoteUnavailable,
      )
    } catch (throwable: Throwable) {
      if (activity.isCurrentRemote(generation)) activity.onRemoteUnavailable(throwable)
    } finally {
      if (activity.sessionGeneration == generation) activity.sessionPending = false
    }
  }
}
