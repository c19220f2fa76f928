package ink

import kotlinx.serialization.Serializable

/** A sampled pen position; time is the event time in milliseconds. */
@Serializable
data class StrokePoint(
    val x: Float,
    val y: Float,
    val pressure: Float = 1f,
    val time: Long,
)
