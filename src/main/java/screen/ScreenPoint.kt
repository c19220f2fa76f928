package screen

/** A point in the wall view's coordinates, in pixels. */
data class ScreenPoint(val x: Float, val y: Float)
