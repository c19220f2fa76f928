// Stand-ins for Firestore internals that SignatureTextureTask's kind 0 (the transaction runner) names:
// the client with its sync engine and queue, the runner's state and its queued step. No job
// reaches them.
package firestore.core

import com.google.android.gms.tasks.TaskCompletionSource
import async.Backoff
import docs.UpdateFunction

class FirestoreClient(val engine: SyncEngine, val queue: Any?)

class SyncEngine(val datastore: Any?)

class QueueState {
    var completion: TaskCompletionSource<Any?>? = null
    var primary: Any? = null
    var secondary: Any? = null
    var handler: UpdateFunction? = null
    var counter = 0
    var extra: Backoff? = null
}

class QueueTask(val runner: QueueState, val kind: Int) : Runnable {
    override fun run() {}
}
