/*
 * No-argument suspending function that delegates to the controller's refreshSession.
 */
package app.session2

class ReloadStoreLambda(

						private val store: TvSessionController,

					) : suspend () -> Unit {

						override suspend fun invoke() {

								store.refreshSession()

							}

					}
