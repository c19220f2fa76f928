/*
 * Checks MainActivity as a managed TV: pairing, server status, an assigned event's look, guest
 * registration, phone submissions and the lucky draw. Each test seeds Firestore documents through
 * assignEvent or direct writes. It then starts the activity with startWall and polls with until
 * for what the app shows or writes back. disableNetwork and enableNetwork on server cut and
 * restore the connection to drive the offline paths. reset runs after every test, so a test sees
 * no event unless it assigns one.
 */
package com.quatetix.wall

import android.view.View
import android.widget.EditText
import app.graphics.scene.DrawMode
import app.session2.ManagedBackend
import app.signature2.SignatureCodec
import com.google.firebase.storage.FirebaseStorage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A TV managed from the event console, through the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV)
class ManagedWallTest {
    /**
     * Runs even after a failed test, so a disabled network or an assigned event cannot carry into
     * the next test. The network is enabled before forgetEvents so that its query and deletes are
     * not made offline.
     */
    @After
    fun reset() {
        server.enableNetwork()
        forgetEvents()
    }

    /**
     * Gives the text of the first TextView under the join panel in depth-first order; first()
     * throws NoSuchElementException if the panel holds none.
     */
    private fun MainActivity.caption() = views(remoteJoinPanelView).filterIsInstance<android.widget.TextView>().first().text.toString()

    @Test
    fun unpairedTvShowsASetupCodeThatIsRenewedAndRetriedOffline() {
        // The network is cut before the activity starts, so the app's first attempt at a setup
        // code already meets no network and must show the toast.
        server.disableNetwork()
        val wall = startWall()
        until { toast() == "Connect to the internet to set up this wall" }
        server.enableNetwork()
        // With a 1 s step, until allows up to 400 s of looper time for the app to notice that the
        // network is back.
        until(1_000) { wall.caption() == "Scan to set up" }
        assertEquals(View.VISIBLE, wall.remoteJoinPanelView.visibility)
        // The content description stands for the shown setup code; the next wait passes once the
        // app shows a different one.
        val first = wall.remoteJoinPanelView.contentDescription
        // 400 steps of 60 s allow up to 400 minutes of looper time for the code to be renewed.
        until(60_000) { wall.remoteJoinPanelView.contentDescription != first }
    }

    @Test
    fun unreachableServerIsOnTheStatusLineUntilTheAppReconnects() {
        server.disableNetwork()
        val wall = startWall()
        // The default 50 ms step allows up to 20 s of looper time for the failed contact to reach
        // the status line.
        until { wall.statusView.isShown }
        assertEquals("Event service unreachable. Retrying\u2026", wall.statusView.text)
        server.enableNetwork()
        // One-second steps give the app time to reconnect; the line must then hide again.
        until(1_000) { !wall.statusView.isShown }
        // The hidden status line is checked against the coordinator's own connection state.
        assertTrue(wall.managedCoordinator.isConnected())
    }

    @Test
    fun assignedEventIsShownWithItsLookAndTheLegacyWallCanReturn() {
        // The logo file is uploaded under the event's asset path before the event is assigned, so
        // it already exists when the app looks up logoAssetId "logo1".
        FirebaseStorage.getInstance().reference.child("managedBackgroundAssets/ev-look/logo1.webp").putBytes(png())
        // These entries are added over assignEvent's base fields and pick the sphere style, the
        // logo and a solid #102030 background.
        assignEvent("ev-look", config = mapOf("wallStyle" to "sphere", "logoAssetId" to "logo1",
            "background" to mapOf("kind" to "solid", "color" to "#102030", "fit" to "fit", "brightness" to 1.0)))
        val wall = startWall()
        // Waits for both the event session and its logo, so the checks below see the finished
        // look.
        until { wall.pendingSessionId == "ev-look" && wall.eventLogo != null }
        assertEquals("Scan to sign", wall.caption())
        // "Gala ev-look" is the eventName that assignEvent builds from the id.
        assertEquals("Scan to register and sign: Gala ev-look", wall.remoteJoinPanelView.contentDescription)
        assertEquals(DrawMode.SPHERE, wall.showcaseWallView.layoutMode)
        assertEquals("#102030", wall.showcaseWallView.defaultBackground?.color)

        // Switching to the legacy wall moves the pending session to default-session with the grid
        // layout. The managed event is then restored from the same settings.
        wall.click("Settings")
        wall.click("Show Legacy wall")
        until { wall.pendingSessionId == "default-session" }
        assertEquals(DrawMode.GRID, wall.showcaseWallView.layoutMode)
        wall.click("Show managed event")
        until { wall.pendingSessionId == "ev-look" }
    }

    @Test
    fun guestRegistersThenSignsAndARefusalIsShown() {
        // One required text field with id "name". The registration view keys its rows by that id,
        // which is also the key of the stored answers.
        val field = mapOf("id" to "name", "label" to "Your name", "hint" to "Name", "type" to "text", "visibility" to "required", "order" to 1)
        assignEvent("ev-form", config = mapOf("fields" to listOf(field)))
        val wall = startWall()
        until { wall.registrationView.isShown }
        // The drawing pad stays hidden until the form is completed.
        assertFalse(wall.canvasView.isShown)
        (wall.registrationView.rows["name"] as EditText).setText("Ann")
        wall.click("Continue")
        assertTrue(wall.canvasView.isShown)
        wall.signAndSubmit()
        assertEquals("Saved", toast())
        // single() fails unless exactly one submission exists, so a double submit would also fail
        // the test.
        val stored = server.collection("managedSessions/ev-form/submissions").get().result.documents.single()
        assertEquals(mapOf("name" to "Ann"), stored.get("answers"))
        // After a save, the form is shown again for the next guest.
        assertTrue(wall.registrationView.isShown)

        // The event's state is changed to closed while the wall keeps running, so the next
        // submission is refused with the toast below.
        server.document("managedSessions/ev-form").update(mapOf("state" to "closed"))
        (wall.registrationView.rows["name"] as EditText).setText("Bo")
        wall.click("Continue")
        wall.signAndSubmit()
        assertEquals("This event is not taking signatures", toast())
    }

    @Test
    fun phoneSignaturesOfTheEventAreStoredShownAndAcknowledgedAlsoWhileTheServerIsAway() {
        assignEvent("ev-phones")
        val wall = startWall()
        until { wall.pendingSessionId == "ev-phones" }
        // The phone payload comes from a drawing the TV pad itself produced: ZIGZAG is drawn on
        // the canvas and its current draft is encoded with the app's codec.
        val drawing = SignatureCodec.json.encodeToString(app.signature.Draft.serializer(), wall.run { sign(ZIGZAG); canvasView.currentDraft() })
        // Calls managedSubmit through ManagedBackend as a phone would, blocking until the call
        // returns. Every call sends the same drawing; only the submission id changes.
        fun phoneSigns(id: String) = runBlocking {
            ManagedBackend().callManagedFunction("managedSubmit", mapOf("sessionId" to "ev-phones", "submissionId" to id,
                "schemaVersion" to 1, "answers" to emptyMap<String, String>(), "vectorDataJson" to drawing))
        }
        phoneSigns("phone-1")
        until { "phone-1" in wall.wallIds() }
        // The acked flag on the server's submission document is the TV's acknowledgement of
        // phone-1.
        until { server.document("managedSessions/ev-phones/submissions/phone-1").get().result.getBoolean("acked") == true }
        assertEquals(listOf("phone-1"), wall.saved("ev-phones").map { it.id })
        // Nothing is left queued once phone-1 is acknowledged.
        assertFalse(wall.managedSnapshot().hasQueued)

        // The server goes away before the TV acknowledges the next one, and comes back.
        phoneSigns("phone-2")
        // The network drops right after phone-2 is submitted, so its acknowledgement stays queued,
        // as the next checks show.
        server.disableNetwork()
        until { "phone-2" in wall.wallIds() && wall.statusView.isShown }
        assertEquals("Event service unreachable. Retrying\u2026", wall.statusView.text)
        assertTrue(wall.managedSnapshot().hasQueued)
        server.enableNetwork()
        // After reconnecting, the queue must empty within 400 one-second steps.
        until(1_000) { !wall.managedSnapshot().hasQueued }
        assertFalse(wall.statusView.isShown)
        // Both phone signatures end up in the database, in this order.
        assertEquals(listOf("phone-1", "phone-2"), wall.saved("ev-phones").map { it.id })
    }

    @Test
    fun luckyDrawOfTheEventTakesTheWallAndReturnsIt() {
        assignEvent("ev-draw")
        val wall = startWall()
        until { wall.pendingSessionId == "ev-draw" }
        // One guest is listed twice among the winners, so the draw has two reveals.
        val winner = mapOf("name" to "Bo", "maskedPhone" to "***12")
        val now = System.currentTimeMillis()
        // Written as the console would write it: revision 1 switches the display to luckyDraw,
        // with the reveal 1 s and the finish 3 s after now.
        server.document("managedSessions/ev-draw/display/current").set(mapOf("sessionId" to "ev-draw", "revision" to 1,
            "mode" to "luckyDraw", "roster" to listOf(winner), "receipt" to mapOf("requestId" to "r", "roundId" to "d",
                "roundNumber" to 1, "cutoffMs" to now, "startedAtMs" to now, "revealAtMs" to now + 1_000, "finishAtMs" to now + 3_000,
                "winners" to listOf(winner, winner))))
        until { wall.luckyDrawView.isShown }
        assertEquals("Lucky Draw. Gala ev-draw", wall.luckyDrawView.contentDescription)
        // A worked example of revealed: 0 at 999 ms after now, just before revealAtMs; 1 at
        // revealAtMs; 2 one second later, when both winners are out.
        assertEquals(listOf(0, 1, 2), listOf(999, 1_000, 2_000).map { wall.luckyDrawView.revealed(now + it) })
        idle(3_000)
        // Once 3 s of looper time have run, revealed at the wall's serverNow counts both winners.
        assertEquals(2, wall.luckyDrawView.revealed(wall.luckyDrawView.serverNow()))
        // A higher revision with mode "wall" hands the screen back, which hides the draw view.
        server.document("managedSessions/ev-draw/display/current").set(mapOf("sessionId" to "ev-draw", "revision" to 2, "mode" to "wall"))
        until { !wall.luckyDrawView.isShown }
    }
}
