// Stands in for small task helpers of play-services-cloud-messaging (request timeout).
package tasks

class TimeoutTrigger(task: com.google.android.gms.tasks.TaskCompletionSource<*>, kind: Int) : Runnable { override fun run() {} }
