/*
 * Wall signature with a required sphere position, a vector hash and an optional photo.
 */
package app.graphics.scene

import app.signature.Draft

data class WallSignatureRecord(
    val id: String,
    val draft: Draft,
    val createdAt: Long,
    val vectorHash: Int,
    val spherePosition: SpherePosition,
    val bubblePhotoBase64: String?,
)
