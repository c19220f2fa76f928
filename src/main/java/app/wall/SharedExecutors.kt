/*
 * Provides one daemon scheduler thread, created on first access under lazy's synchronized
 * initialisation; being a daemon, it does not keep the JVM alive.
 */
package app.wall

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/** The scheduler shared by the wall's session listeners, made on first use. */
object SharedExecutors {
    val scheduler: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor { Thread(it, "wall-scheduler").apply { isDaemon = true } }
    }
}
