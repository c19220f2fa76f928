package app.session2

class ReloadLambda(

					private val store: TvSessionController,

				) {

					/**
					 * Like ReloadStoreLambda, this only calls store.refreshSession().
					 */
					suspend operator fun invoke() {

							store.refreshSession()

						}

				}
