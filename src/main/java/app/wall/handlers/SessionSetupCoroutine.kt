package app.wall.handlers

import com.quatetix.wall.MainActivity

/**
 * Coroutine body that hands the activity's session state to the managed coordinator.
 */
internal class SessionSetupCoroutine(
    private val activity: MainActivity
) {
    suspend fun invoke() {
        // True for every session except the default one.
        val restorePersistedManagedWallpapers =
            activity.pendingSessionId != "default-session"
        // The check is an exact, case-sensitive match, so any other spelling of the name counts as
        // non-default.
        activity.managedCoordinator.restore(restorePersistedManagedWallpapers)
    }
}
