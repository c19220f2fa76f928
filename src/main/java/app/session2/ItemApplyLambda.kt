package app.session2

class ItemApplyLambda(

        private val store: TvSessionController,

        private val item: ManagedSubmission,

    ) {
        /**
         * Resends the acknowledgement for this single task through the store.
         */
        suspend operator fun invoke() {
            store.sendAck(item)
        }
    }
