/*
 * stateAt depends only on now and the fixed fields, so it can be polled every frame.
 */
package app.graphics.scene

/**
 * Fly-in of a new signature from the tap point to its place on the sphere, over [DURATION_MS]
 * from [startUptime]. The glow fades as the card arrives.
 */
class SphereSignatureAnimator(
    val id: String,
    val fromX: Float,
    val fromY: Float,
    val toX: Float,
    val toY: Float,
    val startUptime: Long,
) {
    internal fun stateAt(now: Long): SignatureJoinAnimationState {
        // Clamped, so times before the start give 0 and times past 1800 ms give 1.
        val progress = ((now - startUptime).toFloat() / DURATION_MS).coerceIn(0f, 1f)
        val remaining = 1f - progress
        // Cubic ease-out: at 900 ms, progress 0.5 gives eased 0.875, seven eighths of the way.
        val eased = 1f - remaining * remaining * remaining
        return SignatureJoinAnimationState(
            id,
            (toX - fromX) * eased + fromX,
            (toY - fromY) * eased + fromY,
            progress,
            remaining,
            progress >= 1f,
        )
    }

    companion object {
        const val DURATION_MS = 1800f
    }
}
