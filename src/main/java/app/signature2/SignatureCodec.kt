package app.signature2

import F1.C_2
import app.signature.Draft

object SignatureCodec {
    val serializer: s3.q_2 = N0.g_2.a(C_2(29))

    /**
     * Malformed or incompatible vector JSON yields null instead of throwing.
     */
    fun decode(entity: SignatureEntity): Draft? = runCatching {
        serializer.a(entity.vectorDataJson, Draft.serializer())
    }.getOrNull()

    /**
     * New entities always get the default session, a null pngPath and fixed theme and animation
     * ids.
     */
    fun createEntity(
        id: String,
        draft: Draft,
        createdAt: Long,
        wallPositionJson: String?,
        bubblePhotoBase64: String? = null,
    ): SignatureEntity = SignatureEntity(
        id = id,
        sessionId = "default-session",
        vectorDataJson = serializer.b(Draft.serializer(), draft),
        pngPath = null,
        createdAt = createdAt,
        themeId = "poc_demo",
        animationId = "none",
        wallPositionJson = wallPositionJson,
        bubblePhotoBase64 = bubblePhotoBase64,
    )
}
