// Stands in for play-services-cloud-messaging's Rpc retry continuation.
package relay

class ResendContinuation(kind: Int, owner: Any, data: android.os.Bundle) : com.google.android.gms.tasks.Continuation<android.os.Bundle, com.google.android.gms.tasks.Task<android.os.Bundle>> {
    override fun then(task: com.google.android.gms.tasks.Task<android.os.Bundle>) = task
}
