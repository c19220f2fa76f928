/*
 * Supplies coroutine dispatchers from a dependency container. Each of the four shared factory
 * instances in the companion carries an index that picks an executor qualifier, and create looks
 * up the Executor registered under that qualifier and wraps it with asCoroutineDispatcher. The
 * companion also holds the range check that both Timestamp constructors run before storing their
 * fields.
 */
package app.timestamp

import components.InstanceFactory
import components.QualifiedKey
import container.DependencyContainer
import executors.Background
import executors.Blocking
import executors.Lightweight
import executors.Lite
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executor

/**
 * Resolves the executor registered under the qualifier selected by [index]
 * and wraps it as a coroutine dispatcher.
 */
class ExecutorProvider(val index: Int) : InstanceFactory {
    override fun create(componentContainer: DependencyContainer): Any {
        // Indexes 0, 1 and 2 each select one qualifier; any other value, including 3 or a negative
        // number, falls through to Lite.
        val executor = when (index) {
            0 -> componentContainer.get(QualifiedKey(Blocking::class.java, Executor::class.java))
            1 -> componentContainer.get(QualifiedKey(Lightweight::class.java, Executor::class.java))
            2 -> componentContainer.get(QualifiedKey(Background::class.java, Executor::class.java))
            else -> componentContainer.get(QualifiedKey(Lite::class.java, Executor::class.java))
        }
        return (executor as Executor).asCoroutineDispatcher()
    }

    companion object {
        @JvmField
        val blockingExecutor = ExecutorProvider(0)

        @JvmField
        val lightweightExecutor = ExecutorProvider(1)

        @JvmField
        val backgroundExecutor = ExecutorProvider(2)

        @JvmField
        val liteExecutor = ExecutorProvider(3)

        /**
         * Validate a Timestamp.
         */
        @JvmStatic
        fun validateTimestamp(nanoseconds: Int, seconds: Long) {
            // Valid nanoseconds run from 0 through 999,999,999, so 1,000,000,000 is rejected and
            // that full second has to be carried into seconds.
            require(!(nanoseconds < 0 || nanoseconds >= 1000000000)) {
                "Timestamp nanoseconds out of range: $nanoseconds"
            }
            // The lower seconds bound is inclusive and the upper one exclusive.
            require(!(-62135596800L > seconds || seconds >= 253402300800L)) {
                "Timestamp seconds out of range: $seconds"
            }
        }
    }
}
