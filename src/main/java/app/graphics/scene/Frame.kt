/*
 * Immutable value pairing an id with start coordinates and an elapsed count.
 */
package app.graphics.scene

data class Frame(
    val id: String,
    val fromX: Float,
    val fromY: Float,
    val elapsed: Long,
)
