/*
 * Finishes a wait for the next draw: it removes the listener held in listenerRef from the
 * observer, then resumes the suspended coroutine with Unit.
 */
package app.callbacks

import android.view.ViewTreeObserver
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * Posted once the wall has drawn: stops listening for draws and resumes the coroutine waiting for
 * that draw. [kind] and [flag] pick the behaviour of this merged class (14, false: the draw wait,
 * the only use left).
 */
class DrawRunnable(
    private val observer: ViewTreeObserver,
    private val listenerRef: Ref.ObjectRef<ViewTreeObserver.OnDrawListener>,
    private val continuation: CancellableContinuation<Unit>,
    private val kind: Int,
    private val flag: Boolean,
) : Runnable {
    override fun run() {
        // A ViewTreeObserver that is no longer alive throws on removal, so the listener is removed
        // only while the observer is alive.
        if (observer.isAlive) observer.removeOnDrawListener(listenerRef.element)
        // A continuation that was cancelled or already resumed is not active, and resuming it
        // again would throw.
        if (continuation.isActive) continuation.resume(Unit)
    }
}
