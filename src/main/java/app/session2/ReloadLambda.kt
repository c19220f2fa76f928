/*
 * Suspending function whose only effect is calling refreshSession on the controller.
 */
package app.session2

class ReloadLambda(

					private val store: TvSessionController,

				) : suspend () -> Unit {

					override suspend fun invoke() {

							store.refreshSession()

						}

				}
