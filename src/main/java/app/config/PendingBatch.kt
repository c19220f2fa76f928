package app.config

import android.content.Context
import com.google.android.gms.internal.measurement.e3_2
import com.google.android.gms.common.internal.Preconditions as Checks
import app.dispatch.TaskDispatcher
import app.scope.Scope
import app.settings.Settings
import app.tasks.Cancellable
import app.wall.handlers.ChainedTaskAction
import app.wall.SharedExecutors
import app.wall.StoppedResources
import java.io.Serializable
import java.util.concurrent.ScheduledExecutorService

/**
 * Collects pending items under a lock and hands them off together in [drain].
 */
class PendingBatch {

  /**
   * Always a Context's application context, never the Context passed in, so this object keeps no
   * shorter-lived Context.
   */
  val owner: Any
  // Holds the data-collection flag in the first constructor and the task dispatcher in the second.
  var listener: Any? = null
  val lock: Any?
  var finished: Boolean = false
  var generation: Long = 0L
  var callback: Any? = null
  var settings: Any? = null
  val pending: Serializable?

  constructor(
    context: Context,
    existing: e3_2?,
    keepService: Long?,
    pendingServiceMillis: Long?,
  ) {
    // Starts finished; only an existing e3_2 can reset this, through its c field.
    finished = true
    Checks.checkNotNull(context)
    val applicationContext = context.applicationContext
    Checks.checkNotNull(applicationContext)
    owner = applicationContext
    lock = keepService
    pending = pendingServiceMillis
    if (existing != null) {
      this.settings = existing
      this.finished = existing.c
      this.generation = existing.b_2
      this.callback = existing.e
      existing.d?.let { extras ->
        this.listener = extras.getBoolean("dataCollectionDefaultEnabled", true)
      }
    }
  }

  /**
   * Only this constructor creates a lock object and an ArrayList for pending, which drain and fail
   * cast to and lock on.
   */
  constructor(scope: Scope, listener: TaskDispatcher, initialSettings: Settings) {
    val scheduler: ScheduledExecutorService = SharedExecutors.scheduler
    owner = scope
    this.listener = listener
    settings = initialSettings
    lock = Any()
    pending = ArrayList<Any>()
  }

  /**
   * fail calls this while holding lock; it marks the batch finished and bumps generation.
   */
  fun drain(): StoppedResources {
    finished = true
    generation++
    val items = pending as ArrayList<*>
    // toList copies the items, so clearing pending next leaves the snapshot intact.
    val snapshot = StoppedResources(items.toList(), callback as Cancellable?)
    items.clear()
    // The task now lives only in the snapshot, from which fail cancels it.
    callback = null
    return snapshot
  }

  fun fail(failure: Throwable) {
    val snapshot: StoppedResources
    synchronized(lock!!) {
      // Only the first failure drains and dispatches; later ones return here.
      if (finished) return
      snapshot = drain()
    }
    // Cancel and dispatch run after the lock is released, so neither runs while other threads wait
    // on lock.
    snapshot.task?.cancel()
    (listener as TaskDispatcher).dispatch(ChainedTaskAction(snapshot, this, failure, 2))
  }
}
