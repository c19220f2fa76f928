package app.session2

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the task completes; TaskResultListener resumes with its result, its failure, or
 * cancels when the task was cancelled. The listener runs on the completing thread.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T> Task<T>.managedAwait(): T = suspendCancellableCoroutine { continuation ->
    (this as Task<Any?>).addOnCompleteListener(Runnable::run, TaskResultListener(continuation, 1))
}
