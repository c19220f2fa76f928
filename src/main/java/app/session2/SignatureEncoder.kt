package app.session2

import app.signature.Draft
import kotlinx.serialization.json.Json

/**
 * Validates a signature drawing and encodes it as the JSON string that is stored and sent.
 */
object SignatureEncoder {
    /**
     * Exposed as a static field, so Java callers read it without a getter.
     */
    @JvmField
    val json: Json = Json { ignoreUnknownKeys = true }

    /** Throws [IllegalArgumentException] with a user-facing message when the drawing is out of bounds. */
    fun encode(draft: Draft): String {
        // Checked first, so an empty drawing gets this message rather than a size error.
        require(!draft.isBlank()) { "Signature is blank" }
        val strokes = draft.strokes
        require(strokes.size <= 128) { "Drawing is too detailed. Clear it and use fewer strokes." }
        require(strokes.sumOf { it.points.size } <= 4096) { "Drawing is too detailed. Clear it and use fewer strokes." }
        require((draft.text?.value?.length ?: 0) <= 120) { "Signature text is too long" }
        // Colour channels must fit in a byte; points must be finite, on the canvas, with a bounded
        // pressure and a timestamp below 2^53.
        require(
            strokes.all { stroke ->
                listOf(stroke.color.red, stroke.color.green, stroke.color.blue).all { it in 0..255 }
            },
        ) { "Drawing contains invalid points. Clear it and sign again." }
        // Below 2^53 a timestamp stays an exact integer even when a JSON reader parses it as a
        // double.
        require(
            strokes.all { stroke ->
                stroke.points.all { point ->
                    point.x.isFinite() && point.x in 0f..10000f &&
                        point.y.isFinite() && point.y in 0f..10000f &&
                        point.pressure.isFinite() && point.pressure in 0f..100f &&
                        point.time in 0L until (1L shl 53)
                }
            },
        ) { "Drawing contains invalid points. Clear it and sign again." }
        val envelope = json.encodeToString(Draft.serializer(), draft)
        // The limit applies to the UTF-8 bytes of the encoded JSON (262144 = 256 KiB). It is
        // checked after encoding because text and number widths vary.
        require(envelope.toByteArray().size <= 262144) { "Drawing is too large. Clear it and sign again." }
        return envelope
    }
}
