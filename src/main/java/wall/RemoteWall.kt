package wall

import events.WallListener
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

// The remote-session pieces that GmsRpcClient's session constructor names, with the members it
// calls; remote signing builds on them.

/** A listener registered on the session's hub; [remove] detaches it. */
class ListenerHandle(val listener: WallListener) {
    var removed = false
        private set

    fun remove() {
        removed = true
    }
}

/** A signature request of the remote session; one per submission id is handed on. */
class RemoteWallRecord(val submissionId: String)

object WallExecutors {
    /** The wall's shared scheduler, for the session's timers. */
    val scheduler: ScheduledExecutorService by lazy { Executors.newSingleThreadScheduledExecutor() }
}
