package app.session2

class ReloadStoreLambda(

						private val store: TvSessionController,

					) {

						/**
						 * Wraps refreshSession so it can be handed to runGuarded as a callable.
						 */
						suspend operator fun invoke() {

								store.refreshSession()

							}

					}
