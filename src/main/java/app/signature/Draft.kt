package app.signature

import ink.Stroke
import kotlinx.serialization.Serializable

/**
 * A drawn signature: its strokes and an optional line of text. Its JSON is the stored
 * vectorDataJson.
 */
@Serializable
data class Draft(
    val strokes: List<Stroke>,
    val text: SignatureText? = null,
) {
    /** True when no stroke has a point and the text is absent or blank. */
    fun isBlank(): Boolean = strokes.all { it.points.isEmpty() } && text?.value.isNullOrBlank()
}

/** The text written with a signature. */
@Serializable
data class SignatureText(val value: String)
