/*
 * Holds the controller mutex while running block via runGuarded, only if timeoutMillis equals
 * store.epoch; the finally block always releases the lock.
 */
package app.session2

class WithLockLambda(

				private val store2: TvSessionController,

				private val timeoutMillis: Long,

				private val block: suspend () -> Unit,

			) {

				suspend operator fun invoke() {

						val store = store2

						val mutex = store.mutex

						mutex.lock()

						try {

								if (timeoutMillis == store.epoch) {

										store.runGuarded(block)

									}

							} finally {

								mutex.unlock()

							}

					}

			}
