package com.quatetix.wall

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): runs the app for a few seconds on a TV screen, saves the screen to
 * target/screen.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV)
class WallStart {
    @Test
    fun start() {
        val wall = startWall()
        idle(12_000)
        wall.saveScreen(File("target/screen.png"))
        println(wall.texts().joinToString("\n"))
    }
}
