/*
 * Routes single-argument updates into the activity by handlerId: status text, lucky draw display,
 * pending remote signatures, join panel captions, join status, event logo and the active
 * registration. The default branch does the most work. It switches the guest state for the config
 * id and clears the canvas when the active id changes. When the config differs from the last shown
 * one, it cancels and relaunches the logo download and configuration jobs in the controls scope,
 * tagging the configuration job with a fresh generation number. Every branch returns Unit.
 */
package app.wall.handlers

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.os.SystemClock
import androidx.core.view.isVisible
import app.session2.DrawDisplay
import app.session2.GuestState
import app.session2.SessionConfig
import com.quatetix.wall.MainActivity
import kotlinx.coroutines.launch

class WallUpdateHandler(
    val activity: MainActivity,
    val handlerId: Int
) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        val mainActivity = activity
        when (handlerId) {
            0 -> {
                val text = input as String?
                mainActivity.statusView.text = text.orEmpty()
                // A null text both blanks and hides the status view.
                mainActivity.statusView.isVisible = text != null
                return Unit
            }
            1 -> {
                val state = input as DrawDisplay?
                if (state?.mode == "luckyDraw") {
                    mainActivity.luckyDrawView.isVisible = true
                    
                    val view = mainActivity.luckyDrawView
                    val coordinator = mainActivity.managedBackend
                    // A server clock offset sampled more than 90 s ago is ignored
                    val offset = coordinator.serverTimeOffsetMs?.takeIf {
                        SystemClock.elapsedRealtime() - coordinator.offsetSampledAtMs <= 90000L
                    }?.plus(SystemClock.elapsedRealtime() - coordinator.offsetSampledAtMs)
                    val name = mainActivity.activeRegistration?.eventName ?: "Lucky Draw"
                    val animating = ValueAnimator.areAnimatorsEnabled()
                    
                    // The view is updated only for at most 60 roster entries and at most 20
                    // winners, with a missing receipt counting as 0; otherwise it stays visible
                    // with its previous state.
                    if (state.roster.size <= 60 && (state.receipt?.winners?.size ?: 0) <= 20) {
                        view.state = state
                        view.title = name
                        view.offset = offset
                        view.offsetSampledAt = SystemClock.elapsedRealtime()
                        view.animating = animating
                        view.detached = false
                        view.contentDescription = "Lucky Draw. " + view.title
                        view.invalidate()
                    }
                } else {
                    val view = mainActivity.luckyDrawView
                    view.detached = true
                    view.state = null
                    view.contentDescription = null
                    view.invalidate()
                    mainActivity.luckyDrawView.isVisible = false
                }
                return Unit
            }
            2 -> {
                mainActivity.pendingSignatures.ids.add(input as String)
                mainActivity.showPendingRemoteSignatures()
                return Unit
            }
            3 -> {
                val config = input as SessionConfig
                mainActivity.remoteJoinPanelView.setQrUrl("https://signing.example/sign?event=".plus(config.id))
                // Any state other than "active" shows "Event " followed by the raw state string.
                mainActivity.remoteJoinPanelView.setCaption(if (config.state == "active") "Scan to sign" else "Event ".plus(config.state))
                mainActivity.remoteJoinPanelView.contentDescription = if (config.state == "active") {
                    "Scan to register and sign: ".plus(config.eventName)
                } else {
                    config.eventName + ": " + config.state + ". Scan for event information or admin"
                }
                return Unit
            }
            4 -> {
                val status = input as String
                // Without an active registration the status is shown on the panel; with one, it
                // only replaces the accessibility description.
                if (mainActivity.activeRegistration == null) {
                    mainActivity.remoteJoinPanelView.showStatus(status)
                } else {
                    mainActivity.remoteJoinPanelView.contentDescription = status
                }
                return Unit
            }
            5 -> {
                val data = input as Bitmap?
                mainActivity.eventLogo = data
                mainActivity.eventLogoView.setImageBitmap(data)
                mainActivity.refreshEventLogo()
                mainActivity.overlay?.let { mainActivity.fadeOverlay(it) }
                return Unit
            }
            else -> {
                val config = input as SessionConfig?
                if (config != null) {
                    mainActivity.managedCoordinator.onLoading(true)
                }
                // wasActive is also true when both the previous and the new config are null, so
                // going from no registration to none keeps the canvas.
                val wasActive = mainActivity.activeRegistration?.id == config?.id
                mainActivity.activeRegistration = config
                val pending = mainActivity.registrationState
                // Guest state is created once per config id and then reused; a null config gets a
                // fresh GuestState that is not stored in the map.
                val local = if (config == null) GuestState() else pending.states.getOrPut(config.id) { GuestState() }
                pending.fallback = local
                // A schema version change resets registration, unless a submission is pending on
                // the local state.
                if (config != null && config.schemaVersion != local.schema && local.pending == null) local.registered = false
                local.schema = config?.schemaVersion ?: 0L
                pending.state = config
                if (!wasActive) {
                    mainActivity.canvasView.clear()
                }
                
                if (mainActivity.managedCoordinator.currentSession() != null) {
                    mainActivity.remoteJoinHidden = false
                    mainActivity.managedControls.clearIdle()
                }
                val controls = mainActivity.managedControls
                val session = mainActivity.managedCoordinator.state
                val currentConfig = session.appliedConfigurations[session.activeSessionId]
                if (config != null) {
                    controls.clearIdle()
                    controls.onConfigShown(config)
                }
                // Reapplies when the config differs from the last shown one, or when it was never
                // recorded as applied and no config job is still running.
                if (controls.lastConfig != config || (controls.lastApplied != config && controls.configJob?.isActive != true)) {
                    controls.lastConfig = config
                    controls.logoJob?.cancel()
                    controls.onLogoChanged(null)
                    val logo = config?.logoAssetId
                    if (logo != null) {
                        controls.logoJob = controls.scope.launch {
                            controls.downloadEventLogo(config)
                        }
                    }
                    // Each relaunch takes a new generation number, which is passed to
                    // applyConfiguration, and cancels the previous config job first.
                    val generation = ++controls.currentRequest
                    controls.configJob?.cancel()
                    // A null config clears lastApplied and the background at once instead of
                    // launching a job.
                    if (config == null) {
                        controls.lastApplied = null
                        controls.showBackground(null, null)
                    } else {
                        controls.configJob = controls.scope.launch {
                            controls.applyConfiguration(generation, currentConfig, config)
                        }
                    }
                }
                mainActivity.showPendingRemoteSignatures()
                mainActivity.overlay?.let { mainActivity.fadeOverlay(it) }
                mainActivity.rebuildRegistrationForm("")
                mainActivity.updateInputMode()
                return Unit
            }
        }
    }
}
