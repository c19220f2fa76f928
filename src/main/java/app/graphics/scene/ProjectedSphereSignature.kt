package app.graphics.scene

/**
 * One signature placed on the sphere for this frame: screen centre, depth (projected z, negative
 * at the back), perspective scale, alpha after depth fading, and the horizontal squeeze.
 */
data class ProjectedSphereSignature(
    @JvmField val id: String,
    @JvmField val x: Float,
    @JvmField val y: Float,
    @JvmField val depth: Float,
    @JvmField val scale: Float,
    @JvmField val alpha: Float,
    @JvmField val stretch: Float,
)
