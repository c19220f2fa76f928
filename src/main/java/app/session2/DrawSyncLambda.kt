/*
 * Polls the repository for every pending session id until none remain, storing a closed session
 * owned by this device when its config version is newer. Ids whose handling throws are reported to
 * the controller and retried on later passes.
 */
package app.session2

import java.util.concurrent.CancellationException
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

internal class DrawSyncLambda(
    private val pendingIds: LinkedHashSet<String>,
    private val controller: TvSessionController,
    private val ownerId: String,
) {
    private var delayMillis = 1_000L

    suspend fun run() {
        while (pendingIds.isNotEmpty()) {
            // Iterating a copy lets the loop remove ids from the set during the pass.
            for (id in pendingIds.toList()) {
                try {
                    val row = controller.repository.fetchSession(id)
                    // Null rows, rows that are not closed and rows owned by another device are
                    // skipped, but their ids are still removed below.
                    if (row?.state == "closed" && row.id == id && row.deviceUid == ownerId) {
                        controller.mutex.withLock {
                            // Only a newer row replaces the stored session.
                            if (row.configVersion > (controller.state.configurations[id]?.configVersion ?: 0L)) {
                                val current = controller.state
                                controller.updateState(current.copy(configurations = current.configurations + (id to row)))
                                controller.persistState()
                            }
                        }
                    }
                    pendingIds.remove(id)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the coroutine still stops.
                    throw e
                } catch (e: Exception) {
                    controller.onError(e)
                }
            }
            if (pendingIds.isEmpty()) break
            // Ids that failed are retried with a doubling delay, capped at 30 s.
            delay(delayMillis)
            // Waits run 1, 2, 4, 8 and 16 s, then stay at 30 s.
            delayMillis = min(delayMillis * 2, 30_000L)
        }
    }
}
