package remote

/**
 * A phone's signature request in a remote session. [vectorDataJson] is the drawing (a Draft as
 * JSON), [image] an optional base64 picture, [submittedAt] the phone's time in milliseconds.
 */
data class RemoteRequest(
    val id: String,
    val vectorDataJson: String,
    val image: String?,
    val submittedAt: Long,
)
