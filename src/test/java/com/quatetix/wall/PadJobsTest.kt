/*
 * Drives the legacy wall's signing pad through MainActivity. It covers blank and duplicate
 * submissions, saving and reloading after a restart, clearing, ink colour, sliding the panel aside
 * and opening settings over it. Touches come from sign, which gives the same strokes the same
 * timestamps, so repeating ZIGZAG makes an identical drawing.
 */
package com.quatetix.wall

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The pad panel. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV)
class PadJobsTest {
    @Test
    fun signLocallySavesOnceAndTheSignatureStaysAfterARestart() {
        val wall = startWall()
        wall.click("Submit")
        assertEquals("Signature is blank", toast())
        wall.signAndSubmit()
        assertEquals("Saved", toast())
        val rows = wall.saved()
        assertEquals(1, rows.size)
        assertEquals(rows.map { it.id }, wall.wallIds())
        assertTrue(wall.canvasView.currentDraft().isBlank())
        // The pad was cleared by the save, yet this ZIGZAG is refused as already saved, because
        // sign reproduces the first drawing exactly.
        wall.signAndSubmit()
        assertEquals("Signature already saved", toast())
        assertEquals(1, wall.saved().size)

        wall.finish()
        // A fresh activity has to load the row back from the database onto the wall.
        val again = startWall()
        until { again.wallIds() == rows.map { it.id } }
    }

    @Test
    fun clearInkAndHandleWorkOnThePad() {
        val wall = startWall()
        wall.sign(ZIGZAG)
        wall.click("Clear")
        assertTrue(wall.canvasView.currentDraft().isBlank())

        // Swatches are found by their description, which names the RGB values checked below.
        wall.click("Ink color 35, 205, 230")
        wall.sign(ZIGZAG)
        assertEquals(listOf(35, 205, 230), wall.canvasView.currentDraft().strokes.single().color.let { listOf(it.red, it.green, it.blue) })
        // The activity's ink colour and the canvas's are kept in step.
        assertEquals(wall.inkColor, wall.canvasView.inkColor)

        wall.click("\u2190")
        // 300 ms of looper time lets the slide finish before translationX is read.
        idle(300)
        assertEquals("\u2192", wall.signaturePanelHandle.text)
        assertEquals(-wall.panelState.slideDistance, wall.signaturePanelContainer.translationX)
        wall.click("\u2192")
        idle(300)
        assertEquals(0f, wall.signaturePanelContainer.translationX)
    }

    @Test
    fun settingsOpenOverTheWallAndCloseAgain() {
        val wall = startWall()
        wall.click("Settings")
        assertTrue("Wall settings" in wall.texts())
        // The pad is hidden while settings cover the wall and comes back after Back.
        assertEquals(View.GONE, wall.signaturePanelContainer.visibility)
        wall.click("Back")
        assertNotEquals(true, "Wall settings" in wall.texts())
        assertEquals(View.VISIBLE, wall.signaturePanelContainer.visibility)
    }
}
