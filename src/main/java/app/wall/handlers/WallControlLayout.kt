package app.wall.handlers

/**
 * Bounds of the remote panel, settings button and settings card, plus a shared edge inset in
 * pixels.
 */
data class WallControlLayout(
    val edgeInsetPx: Int,
    val remotePanel: WallControlBounds,
    val settingsButton: WallControlBounds,
    val settingsCard: WallControlBounds
)
