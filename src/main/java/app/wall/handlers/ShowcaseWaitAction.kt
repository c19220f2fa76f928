/*
 * Suspends until the showcase wall view has drawn, then saves through the managed coordinator with
 * the given key and token.
 */
package app.wall.handlers

import com.quatetix.wall.MainActivity
import expr.functions.CancelHandler
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.internal.Ref

class ShowcaseWaitAction(
    private val activity: MainActivity
) {
    suspend operator fun invoke(key: String, token: Long) {
        // Waits until the wall view has drawn before saving
        suspendCancellableCoroutine<Unit> { continuation ->
            val view = activity.showcaseWallView
            val observer = view.viewTreeObserver
            val listenerRef = Ref.ObjectRef<android.view.ViewTreeObserver.OnDrawListener>()
            val listener = FirstDrawListener(activity, observer, listenerRef, continuation)
            // Stored in the shared reference so the posted runnable and the cancel handler both
            // reach this listener.
            listenerRef.element = listener
            observer.addOnDrawListener(listener)
            continuation.invokeOnCancellation(CancelHandler(activity, observer, listenerRef, 3))
            // Invalidating forces a draw, so the wait ends even if nothing else redraws the view.
            activity.showcaseWallView.invalidate()
        }
        activity.managedCoordinator.save(key, token)
    }
}
