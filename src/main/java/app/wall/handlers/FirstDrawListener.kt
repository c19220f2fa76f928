/*
 * A draw listener that, on each draw callback, posts a DrawRunnable to the showcase wall view with
 * the observer, the listener reference and the continuation, so that work runs after the current
 * draw pass.
 */
package app.wall.handlers

import app.callbacks.DrawRunnable
import com.quatetix.wall.MainActivity
import kotlinx.coroutines.CancellableContinuation
import kotlin.jvm.internal.Ref

class FirstDrawListener(
    private val activity: MainActivity,
    private val observer: android.view.ViewTreeObserver,
    private val listenerRef: Ref.ObjectRef<android.view.ViewTreeObserver.OnDrawListener>,
    private val continuation: CancellableContinuation<Unit>
) : android.view.ViewTreeObserver.OnDrawListener {
    override fun onDraw() {
        val view = activity.showcaseWallView
        view.post(DrawRunnable(observer, listenerRef, continuation, 14, false))
    }
}
