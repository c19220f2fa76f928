package app.graphics.scene

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import app.signature.Draft
import ink.InkColor
import ink.Stroke
import ink.StrokePoint
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallLayoutViewTest {

    private fun draft(seed: Int) = Draft(
        listOf(Stroke((0..8).map { StrokePoint(it * 20f, ((it + seed) % 3) * 30f, time = it * 16L) }, InkColor(255, 80, 40))),
    )

    private fun WallLayoutView.frame(): IntArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        return IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }
    }

    private fun changed(a: IntArray, b: IntArray) = a.indices.count { a[it] != b[it] }

    @Test
    fun everyDesignDrawsTheSavedSignaturesAndANewOneJoinsThem() {
        for (mode in DrawMode.entries) {
            val empty = WallLayoutView(RuntimeEnvironment.getApplication())
            val wall = WallLayoutView(RuntimeEnvironment.getApplication())
            for (view in listOf(empty, wall)) {
                view.layout(0, 0, 1280, 720)
                view.setLayoutMode(mode)
            }
            wall.setSignatures(ArrayList((0 until 6).map { WallSignatureInput("s$it", it.toLong(), draft(it), null, null) }))
            val saved = wall.frame()
            assertTrue("$mode draws the saved signatures", changed(empty.frame(), saved) > 300)

            wall.addSignature("new", 99L, draft(7), null, 320f, 300f, null)
            if (mode == DrawMode.GALAXY) {
                // The entrance starts once the ink mesh, built off the main thread, is ready.
                repeat(40) {
                    wall.frame()
                    Thread.sleep(25)
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
            assertTrue("$mode shows the new signature", changed(saved, wall.frame()) > 300)
        }
    }
}
