/*
 * Suspending function that sends the ack for one ManagedSubmission through the controller.
 */
package app.session2

class ItemApplyLambda(

        private val store: TvSessionController,

        private val item: ManagedSubmission,

    ) : suspend () -> Unit {
        override suspend fun invoke() {
            store.sendAck(item)
        }
    }
