/*
 * Coordinates the event side of the screen around a TvSessionController. Background and logo loads
 * run as coroutine loops that read and write this object's shared fields. The setup-code loop runs
 * in scope only while no event is shown. toggleSession flips between the event and the legacy
 * wall, and stop cancels every job held here.
 */
package app.session2

import android.graphics.Bitmap
import app.background.BackgroundLoader
import app.signature2.WallBackupTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The managed side of the screen: the setup code while no event is assigned, the event's background and logo
 * (retried with backoff), the switch between the event and the legacy wall, and the backup target.
 */
class ManagedControls(
    val controller: TvSessionController,
    val backgroundLoader: BackgroundLoader,
    val scope: CoroutineScope,
    /** Reports that [SessionConfig.configVersion] of an event is on screen. */
    val heartbeat: suspend (String, Long) -> Unit,
    /** The setup QR's url and when its code expires. */
    val onSetupUrl: (String, Long) -> Any?,
    /** The event's appearance with its background image; (null, null) for the legacy wall's. */
    val showBackground: (SessionConfig?, Bitmap?) -> Any?,
    val onLogoChanged: (Bitmap?) -> Any?,
    val onBackupTarget: (String?, WallBackupTarget) -> Any?,
    /** A line for the join panel. */
    val log: (String) -> Any?,
    val clock: () -> Long = CurrentTimeFunction.instance,
    val initialDelay: Long = 1_000L,
    val maxDelay: Long = 30_000L,
) {
    /**
     * Read from the controller on every access, not captured at construction.
     */
    val backend get() = controller.repository
    var currentRequest = 0L
    var lastConfig: SessionConfig? = null
    var lastApplied: SessionConfig? = null
    var configJob: Job? = null
    var logoJob: Job? = null
    private var idleJob: Job? = null

    /** Shows [target]'s background (and [previous]'s while it loads) unless request [generation] is replaced. */
    suspend fun applyConfiguration(generation: Long, previous: SessionConfig?, target: SessionConfig) =
        coroutineScope { backgroundSwapLoop(this@ManagedControls, previous, target, generation) }

    /**
     * coroutineScope returns only after imageRetryLoop and anything it launches have finished, and
     * cancels them if the caller is cancelled.
     */
    suspend fun downloadEventLogo(config: SessionConfig) = coroutineScope { imageRetryLoop(this@ManagedControls, config) }

    /** No event: shows the setup code, renewed as it expires. */
    fun startIdleTimer() {
        // A call while the loop is running is ignored, so only one setup-code loop exists at a
        // time.
        if (idleJob?.isActive == true) return
        idleJob = scope.launch { setupCodeRefreshLoop(this@ManagedControls) }
    }

    fun clearIdle() {
        idleJob?.cancel()
        idleJob = null
    }

    /** A shown event ends the setup screen. */
    fun onConfigShown(config: SessionConfig) = clearIdle()

    /** Shows the legacy wall, or the event again. */
    fun toggleSession() {
        val event = controller.state.activeSessionId
        if (event == null) {
            log("No event is assigned to this TV yet")
            return
        }
        // When managed, switch to null, the legacy wall; otherwise, switch back to the assigned
        // event.
        val target = if (controller.isManaged()) null else event
        controller.withCurrentEpoch { controller.switchSession(target) }
    }

    fun stop() {
        // The config and logo jobs are cancelled but stay in their fields; only the idle job is
        // cleared.
        configJob?.cancel()
        logoJob?.cancel()
        clearIdle()
    }
}
