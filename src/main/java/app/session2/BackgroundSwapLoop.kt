/*
 * Works against state shared with the owner (lastApplied, currentRequest, the loader), and stops
 * quietly whenever a newer request ID replaces requestId; target retries wait from initialDelay,
 * doubling toward maxDelay.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Shows the previous config's background if nothing is shown yet, then retries the target's background
 * until it loads, reporting the applied config version once it is shown.
 */
internal suspend fun CoroutineScope.backgroundSwapLoop(
    owner: ManagedControls,
    previous: SessionConfig?,
    target: SessionConfig,
    requestId: Long,
) {
    // A failed load of the previous background is ignored and control falls through to the target
    // loop.
    if (owner.lastApplied == null && previous != null && previous != target) {
        val ready = owner.backgroundLoader.load(previous.id, previous.background)
        // A newer request began while loading, so returning keeps this call from overwriting its
        // background.
        if (requestId != owner.currentRequest) return
        ready.onSuccess {
            owner.showBackground(previous, it)
            owner.lastApplied = previous
        }
    }
    var delayMillis = owner.initialDelay
    while (isActive) {
        val source = owner.backgroundLoader.load(target.id, target.background)
        if (requestId != owner.currentRequest) return
        if (source.isSuccess) {
            owner.showBackground(target, source.getOrThrow())
            owner.lastApplied = target
            owner.heartbeat(target.id, target.configVersion)
            return
        }
        owner.log("Background unavailable; keeping the previous appearance")
        delay(delayMillis)
        // For example, initial 1000 and max 5000 give waits of 1000, 2000, 4000, then 5000 from
        // then on.
        delayMillis =
            if (delayMillis >= owner.maxDelay / 2) {
                owner.maxDelay
            } else {
                delayMillis * 2
            }
    }
}
