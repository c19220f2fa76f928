/*
 * Sphere tuning: MEDIUM lays out up to 200 cards, keeps every depth from −1, and fades back cards
 * to 0.3.
 */
package app.graphics.scene

/**
 * Sphere tuning: how many cards are laid out, the lowest normalised depth kept, the alpha at the
 * front and back, and the strength of the fly-in glow.
 */
enum class SpherePreset(
    val maxEntries: Int,
    val minDepth: Float,
    val frontAlpha: Float,
    val backAlpha: Float,
    val glowStrength: Float,
) {
    MEDIUM(200, -1f, 1f, 0.3f, 1f),
}
