/*
 * Detaches a draw listener from the wall view's tree when a coroutine ends or is cancelled; the
 * listener is read through a Ref, so it may be set after the handler is made.
 */
package expr.functions

import android.view.ViewTreeObserver
import com.quatetix.wall.MainActivity
import kotlin.jvm.internal.Ref

/**
 * Cancelling the wait for the wall's next draw stops listening for draws. The removal is posted,
 * since a draw listener cannot go while the tree dispatches a draw. [kind] picks the
 * behaviour of this merged class (3: the draw wait, the only use left).
 */
class CancelHandler(
    private val activity: MainActivity,
    private val observer: ViewTreeObserver,
    private val listenerRef: Ref.ObjectRef<ViewTreeObserver.OnDrawListener>,
    private val kind: Int,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        activity.showcaseWallView.post {
            // isAlive is checked because a dead ViewTreeObserver throws on removal;
            // listenerRef.element is read only when the posted block runs.
            if (observer.isAlive) observer.removeOnDrawListener(listenerRef.element)
        }
    }
}
