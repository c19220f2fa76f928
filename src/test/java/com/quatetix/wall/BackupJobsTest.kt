package com.quatetix.wall

import android.content.Intent
import app.signature2.SignatureBackupCodec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Backups of the legacy wall and of this TV's closed events. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV)
class BackupJobsTest {
    @After
    fun unpair() = forgetEvents()

    private fun MainActivity.target(label: String) {
        click("Backup target")
        choose(label)
    }

    /** Exports the chosen target and returns the backup written. */
    private fun MainActivity.export(): String {
        click("Export backup")
        val (uri, written) = newDocument("export.json")
        pick(uri)
        until { statusMessage == "Done" }
        return written.toString()
    }

    private fun MainActivity.restore(name: String, json: String) {
        click("Restore backup")
        pick(document(name, json.toByteArray()))
        until { !settingsBusy }
    }

    @Test
    fun legacyWallIsExportedThenRestoredAfterClearAll() {
        val wall = startWall()
        wall.signAndSubmit()
        val ids = wall.wallIds()
        wall.click("Settings")
        wall.target("Legacy wall")
        wall.click("Export backup")
        val (uri, written) = wall.newDocument("backup.json")
        val request = wall.pick(uri)
        assertTrue(request.getStringExtra(Intent.EXTRA_TITLE)!!.startsWith("signature-wall-default-session-"))
        until { wall.statusMessage == "Done" }
        val backup = written.toString()
        assertEquals(ids, SignatureBackupCodec.decode(backup).signatures.map { it.id })

        wall.click("Clear all")
        confirm()
        until { wall.wallIds().isEmpty() }
        wall.restore("backup.json", backup)
        assertEquals("Restore backup?", shadowOf(dialog()).title)
        assertEquals("Backup checked: 1 signatures", wall.statusMessage)
        confirm()
        until { wall.wallIds() == ids }
        assertEquals(ids, wall.saved().map { it.id })

        wall.restore("broken.json", "{\"format\":\"aurora-signature-wall\",\"version\":3}")
        assertEquals("Could not complete: Unsupported backup format or version", wall.statusMessage)
    }

    @Test
    fun aClosedEventOfThisTvIsATargetThatTakesOnlyItsOwnBackups() {
        assignEvent("ev-closed", state = "closed", config = mapOf("wallStyle" to "rain",
            "background" to mapOf("kind" to "image", "color" to "#203040", "assetId" to "bg1", "fit" to "fill", "brightness" to 0.5)))
        val wall = startWall()
        wall.signAndSubmit()
        wall.click("Settings")
        wall.target("Legacy wall")
        val legacy = wall.export()

        wall.target("Gala ev-closed (ev-closed)")
        wall.restore("legacy.json", legacy)
        assertEquals("Could not complete: Backup belongs to a different event", wall.statusMessage)
        // A version 1 backup names no event; ids already on this TV are skipped, so the legacy wall is cleared first.
        wall.click("Clear all")
        confirm()
        wall.restore("v1.json", legacy.replace("\"version\":2", "\"version\":1"))
        confirm()
        until { wall.saved("ev-closed").size == 1 }
        assertTrue(wall.wallIds().isEmpty())

        // The event's own backup restored into the legacy wall brings its look, as a local copy of the event.
        val event = wall.export()
        wall.target("Legacy wall")
        wall.restore("event.json", event)
        assertTrue(shadowOf(dialog()).message.contains("Background image unavailable"))
        confirm()
        until { wall.showcaseWallView.layoutMode == app.graphics.scene.DrawMode.RAIN }
        assertEquals("ev-closed", wall.localDocument?.originalSessionId)
        // Its one signature is on this TV already (in the event), so it is skipped, not moved.
        assertTrue(wall.wallIds().isEmpty() && wall.saved("ev-closed").size == 1)
    }

    @Test
    fun aTargetChangedWhileThePickerIsOpenIsRefused() {
        assignEvent("ev-closed-x", state = "closed")
        val wall = startWall()
        wall.click("Settings")
        wall.target("Legacy wall")
        wall.click("Export backup")
        wall.target("Gala ev-closed-x")
        wall.pick(wall.newDocument("late.json").first)
        until { !wall.settingsBusy }
        assertEquals("Could not complete: Backup target changed. Select the event and file again.", wall.statusMessage)
    }
}
