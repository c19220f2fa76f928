package app.session2

class ForEachItemLambda(

				private val store: TvSessionController,

			) : suspend () -> Unit {

				override suspend fun invoke() {

						// A pending sync refresh runs before acks are resent, and the reload
						// always runs last.
						if (store.syncPending) store.runGuarded(SessionRefreshContinuation(store))

						// Send the ack again for every task still waiting in inFlightAcks.
						for (item in store.inFlightAcks.values.toList()) {
								store.runGuarded(ItemApplyLambda(store, item))

							}

						store.runGuarded(ReloadStoreLambda(store))

					}

			}
