package app.session2

/** Body of the one-shot connect coroutine for the given epoch. */
internal suspend fun TvSessionController.connectOnce(epoch: Long) {
    // A single attempt with no retry; failures propagate to the caller.
    connect(epoch)
}
