// Stands in for play-services-cloud-messaging's Rpc internals (messenger IPC client, callbacks) that GmsRpcClient calls;
// Metadata is the Context half of the merged FpsCounter (src/main/java/rpc/client/FpsCounter.kt).
package rpc.client

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

class MessageHandler(owner: Any, looper: Looper) : Handler(looper)
class MessengerIpcClient(context: Context, executor: ScheduledExecutorService) {
    @JvmField var nextRequestId = 0
    @JvmField var connection: Any? = null
    companion object { @JvmField var instance: MessengerIpcClient? = null }
}
class IpcRequest(val id: Int, val data: Bundle) { val completion = TaskCompletionSource<Bundle>() }
/**
 * Always false here, whereas the library's connection returns true when it accepts the request.
 */
class IpcConnection(client: MessengerIpcClient) { fun enqueue(request: IpcRequest): Boolean = false }
object ResultFactory { val executor = Executor { it.run() } }
object ResultUnwrapper { val instance = Continuation<Bundle, Bundle> { it.result } }
class PendingCleanup(owner: Any, id: String, future: ScheduledFuture<*>) : OnCompleteListener<Bundle> { override fun onComplete(task: Task<Bundle>) {} }
class RequestHolder(val messenger: Messenger)
