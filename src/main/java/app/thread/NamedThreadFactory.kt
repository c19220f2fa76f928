/*
 * ThreadFactory that gives every created thread the same name and daemon flag.
 */
package app.thread

import java.util.concurrent.ThreadFactory

internal class NamedThreadFactory(
    private val name: String,
    private val daemon: Boolean,
) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
        return Thread(runnable, name).apply {
            // Set before the thread is started, since Thread rejects changing it afterwards.
            isDaemon = daemon
        }
    }
}
