package app.session2

import kotlinx.coroutines.CoroutineScope

						class AwaitSourceLambda(

							private val store: TvSessionController,

						) {

							/**
							 * Returns the result of repository.getUserId() unchanged.
							 */
							suspend operator fun invoke(scope: CoroutineScope) = store.repository.ensureSignedIn()

						}
