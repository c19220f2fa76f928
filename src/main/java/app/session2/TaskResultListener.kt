/*
 * Bridges a Play Services Task completion to a waiting coroutine or thread, chosen by kind: 0 and
 * 1 resume a CancellableContinuation with the result or an exception, 1 also cancels it for a
 * cancelled task, and any other kind counts down a CountDownLatch. The target must match the kind
 * or the cast throws.
 */
package app.session2

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CancellableContinuation

class TaskResultListener(
    private val target: Any,
    private val kind: Int,
) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            0 -> {
                val continuation = target as CancellableContinuation<Any?>
                // Skipping an inactive continuation avoids resuming one already cancelled or
                // resumed.
                if (continuation.isActive) {
                    if (task.isSuccessful) continuation.resumeWith(Result.success(task.getResult()))
                    else continuation.resumeWith(Result.failure(task.getException() ?: IllegalStateException("Firebase request failed")))
                }
            }
            1 -> {
                val continuation = target as CancellableContinuation<Any?>
                if (continuation.isActive) {
                    when {
                        // Checked before isSuccessful because a cancelled task is not successful
                        // and would otherwise resume as a failure.
                        task.isCanceled -> continuation.cancel(null)
                        task.isSuccessful -> continuation.resumeWith(Result.success(task.getResult()))
                        else ->
                            continuation.resumeWith(
                                Result.failure(
                                    task.getException() ?: IllegalStateException("Firebase task failed without an exception"),
                                ),
                            )
                    }
                }
            }
            else -> {
                (target as CountDownLatch).countDown()
            }
        }
    }
}
