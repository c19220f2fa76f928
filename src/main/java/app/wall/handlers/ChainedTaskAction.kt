/*
 * Wraps deferred work as a no-argument function whose three untyped arguments are cast according
 * to kind. Callers must pass them in the order each branch casts them, or a ClassCastException is
 * thrown. The batch branch reads the batch's finished flag under its lock before each item. On the
 * first failing call it drains the batch once under the same lock, cancels and releases what it
 * holds, and reports the error.
 */
package app.wall.handlers

import android.widget.FrameLayout
import app.wall.StoppedResources as TaskHandle
import app.graphics.scene.SignatureManagementItem as DeleteSignatureContinuation
import kit.SessionCallbacks as TaskCallback
import app.config.PendingBatch as TaskBatch
import com.quatetix.wall.MainActivity

// kind 0 deletes one signature, kind 1 runs the callback on each item until the batch
// is closed or a call fails, any other kind releases a handle and reports a failure.
class ChainedTaskAction(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val signature = second as DeleteSignatureContinuation
                val panel = third as FrameLayout
                val activity = first as MainActivity
                // ClearAllAction kind 1 rebuilds the settings panel once the deletion completes.
                val onDone = ClearAllAction(activity, panel, 1)
                if (activity.pendingSessionId == "default-session") {
                    val sessionId = activity.pendingSessionId
                    // The session id is captured now so that the job deletes from the session that
                    // was active when the action ran.
                    activity.runBusy(
                        "Deleting signature…",
                        DeleteSignatureCoroutine(
                            activity,
                            signature.id,
                            sessionId,
                            onDone,
                        ),
                    )
                }
            }
            1 -> {
                val items = first as List<*>
                val batch = second as TaskBatch
                val action = third as TaskCallback
                for (item in items) {
                    // Checking finished under the lock ends the loop as soon as the batch is
                    // closed, for example after an earlier failure; the remaining items are
                    // skipped.
                    val closed = synchronized(batch.lock!!) { batch.finished }
                    if (closed) break
                    try {
                        action(item)
                        // A successful call moves on to the next item, so the break below is
                        // reached only after a failure.
                        continue
                    } catch (error: Throwable) {
                        // finished is rechecked under the lock so a batch already closed is not
                        // drained again; handle is then null and the loop ends without reporting.
                        val handle = synchronized(batch.lock!!) {
                            if (batch.finished) null else batch.drain()
                        }
                        if (handle == null) break
                        // The handle's task, when present, is cancelled before its resources are
                        // released, and only then does the error go to the batch's failure
                        // callback.
                        handle.task?.cancel()
                        handle.release()
                        batch.onFailure(error)
                    }
                    break
                }
            }
            else -> {
                (first as TaskHandle).release()
                (second as TaskBatch).onFailure(third as Throwable)
            }
        }
    }
}
