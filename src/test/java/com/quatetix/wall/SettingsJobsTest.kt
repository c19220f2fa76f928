/*
 * Exercises the settings card over the legacy wall: each wall design, the background choices, the
 * sphere's rotating logo, and listing and deleting saved signatures. Menu dialogs are answered
 * with choose and confirm. File pickers are answered with pick on a registered content URI holding
 * PNG bytes. Several tests finish the activity and start a new one to show that a choice survives
 * a restart.
 */
package com.quatetix.wall

import app.graphics.scene.DrawMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The settings card over the legacy wall. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV)
class SettingsJobsTest {
    @Test
    fun eachDesignDrawsTheWallAndTheChoiceIsKept() {
        val wall = startWall()
        // A first signature gives every design something to draw.
        wall.signAndSubmit()
        for (mode in DrawMode.entries) {
            wall.click("Settings")
            wall.click(mode.label)
            assertEquals(mode, wall.showcaseWallView.layoutMode)
            wall.click("Back")
            // Each submission ends its stroke at a different y (70 + ordinal), so no drawing
            // repeats a saved one and none is refused as a duplicate.
            wall.signAndSubmit(listOf(10f to 10f, 90f to 70f + mode.ordinal))
            idle(1_000)
            // Each design is drawn once into a 960 × 540 bitmap after 1 s of animation, so a
            // design that throws while drawing fails the test.
            wall.showcaseWallView.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(960, 540, android.graphics.Bitmap.Config.ARGB_8888)))
        }
        // One signature per design, plus the first one.
        assertEquals(DrawMode.entries.size + 1, wall.wallIds().size)
        wall.click("Settings")
        wall.click("Galaxy")
        wall.finish()
        val again = startWall()
        until { again.showcaseWallView.layoutMode == DrawMode.GALAXY }
    }

    @Test
    fun backgroundIsAnImageASolidColourOrTheWallsOwnAndIsKept() {
        val wall = startWall()
        wall.click("Settings")
        wall.click("Change background")
        choose("Solid colour")
        choose("Midnight blue")
        until { !wall.loadingBackground }
        // "#191970" is the colour the Midnight blue choice stores.
        assertEquals("#191970", wall.background?.background?.color)
        assertTrue("Background: solid colour" in wall.texts())

        // The card's button is labelled with the current background kind and is clicked by that
        // label.
        wall.click("Background: solid colour")
        choose("Choose image")
        // pick hands the app a content URI registered with an 8 × 8 red PNG.
        wall.pick(wall.document("photo.png", png()))
        until { wall.background?.image != null }
        wall.finish()
        val again = startWall()
        until { again.background?.image != null }

        again.click("Settings")
        again.click("Background: local image")
        choose("Reset to wall background")
        until { again.background == null }
        // Under the Leaves design, the background button shows the built-in background and is
        // disabled.
        again.click("Leaves")
        assertFalse(again.find("Background: built in for this style").isEnabled)
    }

    @Test
    fun sphereTakesAPickedLogoThatCanBeRemoved() {
        val wall = startWall()
        wall.click("Settings")
        wall.click("Sphere")
        wall.click("Choose rotating logo")
        wall.pick(wall.document("logo.png", png()))
        until { wall.localLogo != null }
        wall.click("Rotating logo: local image")
        choose("Remove local logo")
        // Waits for both the logo to be gone and the loading flag to fall, so the card has redrawn
        // its button.
        until { wall.localLogo == null && !wall.loadingLogo }
        assertTrue("Choose rotating logo" in wall.texts())
    }

    @Test
    fun savedSignaturesAreListedAndDeletedOneByOneOrAll() {
        val wall = startWall()
        // Each signature ends at a different x (50, 51, 52), so none is refused as a duplicate.
        repeat(3) { wall.signAndSubmit(listOf(5f to 5f, 50f + it to 40f)) }
        wall.click("Settings")
        assertNotNull(wall.find("Signature 3 preview"))
        // Relies on the database order matching the card's numbering, so that the second row is
        // "Signature 2".
        val second = wall.saved()[1].id
        // The trailing newline keeps find from matching the "Signature 2 preview" description. The
        // last view, depth first, under that row's parent gets the click.
        views(wall.find("Signature 2\n").parent as android.view.View).last().performClick()
        assertEquals("Delete signature 2?", org.robolectric.Shadows.shadowOf(dialog()).title)
        confirm()
        until { second !in wall.wallIds() }
        assertEquals(2, wall.saved().size)
        assertNull(wall.saved().find { it.id == second })

        // Clear all also asks for confirmation; the wall, the database and the card must all be
        // empty afterwards.
        wall.click("Clear all")
        confirm()
        until { wall.wallIds().isEmpty() }
        assertEquals("All signatures deleted", toast())
        assertTrue(wall.saved().isEmpty() && "No saved signatures" in wall.texts())
    }
}
