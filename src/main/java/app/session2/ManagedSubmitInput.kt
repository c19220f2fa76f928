/*
 * Groups a session's submission ids, schema version, answer map and vector JSON.
 */
package app.session2

data class ManagedSubmitInput(
    val sessionId: String,
    val submissionId: String,
    val schemaVersion: Long,
    val answers: Map<String, String>,
    val vectorDataJson: String,
)
