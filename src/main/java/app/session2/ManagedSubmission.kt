/*
 * One stored submission of a session, as read back from a query snapshot.
 */
package app.session2

data class ManagedSubmission(
    val sessionId: String,
    val submissionId: String,
    val vectorDataJson: String,
    val createdAt: Long,
    val bubblePhotoBase64: String?,
)
