package app.signature

import android.app.Application
import android.view.MotionEvent
import org.robolectric.RuntimeEnvironment
import ink.InkColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignatureViewTest {

    private fun SignatureView.touch(action: Int, time: Long, x: Float, y: Float) {
        val event = MotionEvent.obtain(0L, time, action, x, y, 0)
        onTouchEvent(event)
        event.recycle()
    }

    @Test
    fun strokeIsThinnedSmoothedAndWidthFollowsSpeedThenClearEmptiesThePad() {
        val view = SignatureView(RuntimeEnvironment.getApplication())
        view.layout(0, 0, 600, 360)
        view.inkColor = InkColor(255, 0, 0)
        view.touch(MotionEvent.ACTION_DOWN, 0L, 0f, 0f)
        view.touch(MotionEvent.ACTION_MOVE, 10L, 0.5f, 0.5f)
        view.touch(MotionEvent.ACTION_MOVE, 20L, 10f, 10f)
        view.touch(MotionEvent.ACTION_MOVE, 1000L, 20f, 0f)
        // The stroke in progress is part of the drawing before the finger lifts.
        assertEquals(1, view.currentDraft().strokes.size)
        view.touch(MotionEvent.ACTION_UP, 1010L, 30f, 0f)

        val stroke = view.currentDraft().strokes.single()
        assertEquals(InkColor(255, 0, 0), stroke.color)
        // (0.5, 0.5) is nearer than 1.25 px and dropped; inner points move 0.35 of the way to
        // their neighbours' midpoint.
        assertEquals(listOf(0f to 0f, 10f to 6.5f, 20f to 1.75f, 30f to 0f), stroke.points.map { it.x to it.y })
        val widths = stroke.points.map { it.pressure }
        assertEquals(4.5f, widths[0])
        // 11.93 px in 20 ms is 0.6 px/ms: 4.5 - 0.16 × 3.25.
        assertEquals(3.98f, widths[1], 0.01f)
        // Slow movement keeps nearly the full width; 10.15 px in 10 ms gives 3.62.
        assertTrue(widths[2] > 4.4f)
        assertEquals(3.62f, widths[3], 0.01f)

        view.clear()
        assertTrue(view.currentDraft().isBlank())
    }
}
