/*
 * Wraps the controller as a suspending function taking a CoroutineScope, which it ignores, and
 * delegates to the repository's sign-in check.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope

						class AwaitSourceLambda(

							private val store: TvSessionController,

						) : suspend (CoroutineScope) -> String {

							/**
							 * Returns the result of repository.ensureSignedIn() unchanged.
							 */
							override suspend fun invoke(scope: CoroutineScope) = store.repository.ensureSignedIn()

						}
