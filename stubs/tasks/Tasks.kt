// Stands in for small task helpers of play-services-cloud-messaging (request timeout) and Firestore (queued listener call).
package tasks

/**
 * Does nothing here, whereas the library's trigger fails the task.
 */
class TimeoutTrigger(task: com.google.android.gms.tasks.TaskCompletionSource<*>, kind: Int) : Runnable { override fun run() {} }
class TaskRunnable(kind: Int, owner: Any?, value: Any?) : Runnable { override fun run() {} }
