package ink

import kotlinx.serialization.Serializable

/** One pen stroke: its points in drawing order and its ink colour. */
@Serializable
data class Stroke(
    val points: List<StrokePoint>,
    val color: InkColor,
)
