/*
 * Queues each block on the main looper, so blocks run one at a time in the order they were posted.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper

/** Runs a listener hub's callbacks, in order, on the main thread. */
class TaskDispatcher {
    private val main = Handler(Looper.getMainLooper())

    fun dispatch(block: () -> Unit) {
        main.post(block)
    }
}
