package app.config

import android.content.Context
import com.google.android.gms.internal.measurement.e3_2
import com.google.android.gms.common.internal.Preconditions as Checks
import app.dispatch.TaskDispatcher
import kotlinx.coroutines.CoroutineScope as Scope
import kit.SessionCallbacks as Settings
import kotlinx.coroutines.Job as Cancellable
import app.wall.SharedExecutors
import app.wall.StoppedResources
import app.wall.handlers.ChainedTaskAction
import java.io.Serializable
import java.util.concurrent.ScheduledExecutorService
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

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

  /** Reports the failure that ended the batch to the callback of the second constructor. */
  fun onFailure(failure: Throwable) {
    (settings as Settings)(failure)
  }

  /**
   * Runs [block] at the epoch time [at] by this batch's clock, unless the batch finishes first; a
   * later call replaces the earlier one.
   */
  fun schedule(at: Long, block: () -> Unit) {
    val task = (owner as Scope).launch {
      delay(at - System.currentTimeMillis())
      block()
    }
    synchronized(lock!!) {
      (callback as Cancellable?)?.cancel()
      if (finished) task.cancel() else callback = task
    }
  }

  /**
   * Hands each item to [callback] in order, on the dispatcher, until the batch finishes; an item
   * whose callback throws fails the batch.
   */
  fun enqueue(items: List<Any?>, callback: Any?) {
    (listener as TaskDispatcher).dispatch(ChainedTaskAction(items, this, callback, 1))
  }
}
