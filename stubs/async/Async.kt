// Stands in for Firestore's async utilities: Consumer, Supplier and the AsyncQueue.
package async

interface ValueConsumer<T> { fun accept(value: T) }
interface ValueSupplier<T> { fun get(): T }
/**
 * Drops the task without running it, whereas Firestore's AsyncQueue runs every enqueued task.
 */
class WorkQueue { fun enqueue(task: Runnable) {} }
