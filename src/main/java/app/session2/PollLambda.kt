/*
 * Loops while the scope is active, waiting sixty seconds before each ForEachItemLambda pass run
 * through withCurrentEpoch.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PollLambda(
				private val store: TvSessionController,
			) {
				suspend operator fun invoke(scope: CoroutineScope) {
						while (scope.isActive) {
								delay(60_000)
								store.withCurrentEpoch(ForEachItemLambda(store))
							}
					}
			}
