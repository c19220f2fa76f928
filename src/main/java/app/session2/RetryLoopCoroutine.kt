/*
 * Runs a reconnect loop for one epoch, where each pass waits and then calls connect() while
 * holding the controller's mutex. Success or a superseded epoch ends the loop, and cancellation
 * propagates. An InvalidStateFailure is reported and resets the controller.
 */
package app.session2

import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.withLock

/** Retries connecting with doubling backoff (at most 30 s) until connected, superseded or permanently failed. */
internal suspend fun TvSessionController.retryLoop(epoch: Long) {
    var delayMs = 1_000L
    while (coroutineContext.isActive) {
        delay(delayMs)
        try {
            mutex.withLock {
                // Because withLock is inline, this return exits retryLoop once a newer epoch
                // exists.
                if (epoch != this.epoch) return
                connect(epoch)
            }
            return
        } catch (cancelledExc: CancellationException) {
            throw cancelledExc
        } catch (permanentExc: InvalidStateFailure) {
            reportOffline(permanentExc)
            reset()
            return
        } catch (transientExc: Exception) {
            reportOffline(transientExc)
            // Delays run 1, 2, 4, 8 and 16 s, then 30 s for every later failure.
            delayMs = min(delayMs * 2, 30_000L)
        }
    }
}
