/*
 * Publishes a submission by sending its acknowledgement through sendAck.
 */
package app.session2

internal suspend fun TvSessionController.publishSession(task: ManagedSubmission) {
    sendAck(task)
}
