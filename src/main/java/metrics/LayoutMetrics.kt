package metrics

/** The scale of the signing panel and the settings, in pixels per design unit. */
class LayoutMetrics {
    /**
     * The display density, but no more than fits a 1280 × 720 design on the view: a 1920 × 1080
     * view of density 2 gives 1.5.
     */
    fun scaleFor(density: Float, width: Int, height: Int): Float = minOf(density, width / 1280f, height / 720f)
}
