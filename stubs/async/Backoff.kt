// Stand-in for Firestore's retry backoff and its timer ids, as SignatureTextureTask's kind 0 names them.
package async

enum class TimerKind { RETRY_TRANSACTION }

class Backoff(val queue: Any?, val timer: TimerKind, val initialDelayMs: Long, val maxDelayMs: Long) {
    /**
     * Runs the task at once on the calling thread, whereas Firestore's backoff schedules it on its
     * queue after a delay.
     */
    fun backoffAndRun(task: Runnable) = task.run()
}
