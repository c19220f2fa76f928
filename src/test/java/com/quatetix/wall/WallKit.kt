/*
 * Gives the tests their shared helpers: starting MainActivity, running the paused main looper,
 * polling until a condition holds, and finding views by visible label or description. It also
 * draws on the pad with synthetic touches, answers dialogs and pickers, and reaches the database
 * and Firestore. Time moves only through idle, which advances Robolectric's looper clock. until
 * interleaves that with short real sleeps so other threads can deliver their results. The
 * Firestore helpers write as the event console would, and forgetEvents undoes assignEvent's device
 * link between tests.
 */
package com.quatetix.wall

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** A landscape TV screen: 1920 × 1080 pixels. */
const val TV = "w960dp-h540dp-land-xhdpi"

/** Starts the app as Android does (the manifest's AuroraApp, then MainActivity on screen) and waits for its wall. */
fun startWall(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { wall ->
    until { !wall.sessionLoading }
}

/** Lets the main looper run [millis] of app time: posted work, animations, coroutines on Main. */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Runs the app in steps until [done] holds; the stand-in server's threads get their time too. */
fun until(stepMillis: Long = 50, done: () -> Boolean) {
    // 400 steps cap the wait at 400 × stepMillis of looper time: 20 s with the default 50 ms step,
    // 400 s with a 1 s step.
    repeat(400) {
        // done is checked before the first idle, so a condition that already holds costs no time.
        if (done()) return
        idle(stepMillis)
        // The real 2 ms sleep gives threads outside the looper time to deliver results.
        Thread.sleep(2)
    }
    // Throwing ends the test when the condition never holds.
    throw AssertionError("timed out")
}

/** Every view under [root], depth first. */
fun views(root: View): List<View> =
    listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

/** The texts a person sees on the screen, in layout order. */
fun MainActivity.texts(): List<String> =
    views(window.decorView).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotBlank() }.map { it.text.toString() }

/** The shown view whose text or description starts with [label]. */
fun MainActivity.find(label: String): View = views(window.decorView).first {
    // Returns the first match; first throws NoSuchElementException when no shown view matches.
    it.isShown && ((it as? TextView)?.text?.startsWith(label) == true || it.contentDescription?.startsWith(label) == true)
}

fun MainActivity.click(label: String) {
    // idle() afterwards runs work the click posted, so callers see its effect at once.
    find(label).performClick()
    idle()
}

/** Draws each stroke on the pad as a finger does; the same strokes make the same drawing. */
fun MainActivity.sign(vararg strokes: List<Pair<Float, Float>>) {
    strokes.forEachIndexed { n, points ->
        val down = 1_000L * (n + 1)
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) {
                // A one-point stroke matches this branch first and so gets only ACTION_DOWN.
                0 -> MotionEvent.ACTION_DOWN
                points.lastIndex -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            // Events go straight to the canvas view, not through the activity's window.
            canvasView.dispatchTouchEvent(MotionEvent.obtain(down, down + 16L * i, action, x, y, 0))
        }
    }
}

val ZIGZAG = listOf(20f to 20f, 80f to 60f, 140f to 20f, 200f to 60f)

/** Signs and submits the pad, as a guest does, until the app has saved it. */
fun MainActivity.signAndSubmit(vararg strokes: List<Pair<Float, Float>> = arrayOf(ZIGZAG)) {
    sign(*strokes)
    click("Submit")
    // Waits for isSubmitting to fall, so the save has finished before the caller reads toasts or
    // rows.
    until { !isSubmitting }
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()

fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

/** Picks [item] of the open menu dialog. */
fun choose(item: String) {
    val menu = shadowOf(dialog())
    // Items are matched by prefix, and the first item that starts with the given text is clicked.
    menu.clickOnItem(menu.items.indexOfFirst { it.startsWith(item) })
    idle()
}

fun confirm() {
    // The positive button of the latest dialog is the one that confirms.
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

/** Answers the picker the app opened with [uri], as the system does; returns the picker's request. */
fun MainActivity.pick(uri: Uri?): Intent {
    // The next intent the app started for a result is answered with RESULT_OK and the uri as its
    // data.
    val request = shadowOf(this).nextStartedActivityForResult.intent
    shadowOf(this).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
    idle()
    return request
}

/** A document [bytes] that pickers can hand to the app. */
fun MainActivity.document(name: String, bytes: ByteArray): Uri =
    Uri.parse("content://documents/$name").also { shadowOf(contentResolver).registerInputStream(it, bytes.inputStream()) }

/** A document the app may write, and what it wrote. */
fun MainActivity.newDocument(name: String): Pair<Uri, ByteArrayOutputStream> =
    Uri.parse("content://documents/$name").let { uri ->
        uri to ByteArrayOutputStream().also { shadowOf(contentResolver).registerOutputStream(uri, it) }
    }

/**
 * An 8 × 8 bitmap filled with the colour, compressed to PNG at quality 100.
 */
fun png(color: Int = Color.RED): ByteArray = ByteArrayOutputStream().also {
    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
}.toByteArray()

/** The rows of [session] in the app's database. */
fun MainActivity.saved(session: String = "default-session") =
    runBlocking { (application as AuroraApp).database().signatureDao().getBySession(session) }

/**
 * Ids of the signatures the wall is drawing, in its store's order, for comparison with the
 * database.
 */
fun MainActivity.wallIds() = showcaseWallView.signatureStore.signatures.map { it.id }

/** Draws the screen as it is into a PNG file. */
fun MainActivity.saveScreen(file: File) {
    val root = window.decorView
    // The bitmap takes the decor view's current size, so the screen must already be laid out.
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/**
 * Looked up anew on each use; getInstance returns the default Firestore instance.
 */
val server: com.google.firebase.firestore.FirebaseFirestore get() = com.google.firebase.firestore.FirebaseFirestore.getInstance()

/** This TV's identity on the stand-in server; the app signs in anonymously as it. */
fun tvUid(): String = runBlocking { app.session2.ManagedBackend().ensureSignedIn() }

/** The event console assigns event [id] to this TV, with [config] over a plain event's settings. */
fun assignEvent(id: String, state: String = "active", config: Map<String, Any?> = emptyMap()) {
    val uid = tvUid()
    // The empty document under the device links the event to this TV; the session document below
    // carries the event itself.
    server.document("managedDevices/$uid/sessions/$id").set(emptyMap<String, Any>())
    // Map plus lets config's keys replace the base ones, so config can override state or
    // schemaVersion. eventName is "Gala " followed by the id.
    server.document("managedSessions/$id").set(
        mapOf("id" to id, "deviceUid" to uid, "eventName" to "Gala $id", "state" to state, "configVersion" to 1, "schemaVersion" to 1) + config,
    )
}

/** The server forgets this TV's events, so the next test starts unpaired. */
fun forgetEvents() {
    val uid = tvUid()
    // Only the device's links are deleted; the managedSessions documents stay on the server.
    server.collection("managedDevices/$uid/sessions").get().result.documents.forEach { server.document("managedDevices/$uid/sessions/${it.id}").delete() }
}
