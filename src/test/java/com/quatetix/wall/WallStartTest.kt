/*
 * Runs the app once on the TV screen for 3 s of looper time, writes the screen to
 * target/screen.png and prints the visible texts. It then checks the default state: grid design,
 * pad and settings shown, the exact texts in layout order, 16 visible swatches and a hidden status
 * line.
 */
package com.quatetix.wall

import app.graphics.scene.DrawMode
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
class WallStartTest {
    @Test
    fun start() {
        val wall = startWall()
        idle(3_000)
        wall.saveScreen(File("target/screen.png"))
        val texts = wall.texts()
        println(texts.joinToString("\n"))

        assertEquals(DrawMode.GRID, wall.showcaseWallView.layoutMode)
        assertTrue(wall.canvasView.isShown && wall.settingsButton.isShown)
        // "Settings" appears twice, once for each view carrying that text, in layout order.
        assertEquals(listOf("Clear", "Submit", "Settings", "\u2190", "Scan to set up", "Settings"), texts)
        // Only swatches that are shown are counted.
        assertEquals(16, wall.colorSwatches.count { it.isShown })
        // The status line stays hidden while the event service is reachable.
        assertTrue(!wall.statusView.isShown && wall.statusView.parent === wall.rootView)
    }
}
