package screen

/** A text view's unscaled text size, kept in its tag so the size can follow the UI scale. */
data class TextSizeTag(val size: Float)
