package app.signature2

/**
 * Saves the vector data and file paths for a drawn signature.
 */
data class SignatureEntity(
    val id: String,
    val sessionId: String,
    val vectorDataJson: String, // The json string of the Draft
    val pngPath: String?,
    val createdAt: Long,
    val themeId: String,
    val animationId: String,
    val wallPositionJson: String?,
    val bubblePhotoBase64: String? = null, // Base64-encoded photo
)
