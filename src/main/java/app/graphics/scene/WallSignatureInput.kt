/*
 * Input for a wall signature; sphere position and photo may be absent.
 */
package app.graphics.scene

import app.signature.Draft

data class WallSignatureInput(
    val id: String,
    val createdAt: Long,
    val draft: Draft,
    val spherePosition: SpherePosition?,
    val bubblePhotoBase64: String?,
)
