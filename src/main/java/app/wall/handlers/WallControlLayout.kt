/*
 * Holds a margin and the bounds of three wall control areas.
 */
package app.wall.handlers

data class WallControlLayout(
    val margin: Int,
    val remotePanel: WallControlBounds,
    val settingsButton: WallControlBounds,
    val settingsPanel: WallControlBounds
)
