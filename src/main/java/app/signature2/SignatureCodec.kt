/*
 * Converts between Draft values and SignatureEntity rows: createEntity serializes a draft into the
 * vectorDataJson column, and decode parses that column back, giving null when parsing fails.
 */
package app.signature2

import app.profanity.ProfanityFilter
import app.signature.Draft
import app.signature.SignatureText
import kotlinx.serialization.json.Json

object SignatureCodec {
    val json: Json = Json { ignoreUnknownKeys = true }

    /**
     * Any exception from parsing, such as malformed JSON, is caught and becomes null, so callers
     * must handle a missing draft.
     */
    fun decode(entity: SignatureEntity): Draft? = runCatching {
        json.decodeFromString(Draft.serializer(), entity.vectorDataJson)
    }.getOrNull()

    /**
     * The session, theme and animation ids are fixed constants and pngPath is always null;
     * replaceSessionSignatures can later overwrite the session id.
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
        // The text is stored masked: blocklisted words become asterisks.
        vectorDataJson = json.encodeToString(Draft.serializer(), draft.copy(text = draft.text?.let { SignatureText(ProfanityFilter.mask(it.value)) })),
        pngPath = null,
        createdAt = createdAt,
        themeId = "poc_demo",
        animationId = "none",
        wallPositionJson = wallPositionJson,
        bubblePhotoBase64 = bubblePhotoBase64,
    )
}
