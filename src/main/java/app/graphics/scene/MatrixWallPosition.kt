package app.graphics.scene

/** A card of the cascade design: centre, scale, alpha and the index of its signature. */
data class MatrixWallPosition(val x: Float, val y: Float, val scale: Float, val alpha: Float, val index: Int)
