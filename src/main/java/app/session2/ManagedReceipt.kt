/*
 * Pairs a submission id with the Long time it was committed.
 */
package app.session2

data class ManagedReceipt(
    val submissionId: String,
    val committedAt: Long
)
