/*
 * Snapshot of one join animation: position, progress, glow alpha, finished flag.
 */
package app.graphics.scene

internal data class SignatureJoinAnimationState(
    val id: String,
    val x: Float,
    val y: Float,
    val progress: Float,
    val glowAlpha: Float,
    val isFinished: Boolean,
)
