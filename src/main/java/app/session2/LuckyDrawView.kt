/*
 * Draws a dimmed overlay showing either the roster or the winners revealed so far, and redraws
 * every frame until all winners are shown. The reveal count compares the receipt's times with an
 * estimated server clock: the server time sampled once, plus the elapsed realtime since that
 * sample.
 */
package app.session2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.View

/**
 * The lucky draw over the wall: the roster while a round is drawn, then the receipt's winners revealed one by one on
 * the server's clock, so every screen of the event reveals them together.
 */
class LuckyDrawView(context: Context) : View(context) {
    var state: DrawDisplay? = null
    var title = "Lucky Draw"
    /** The server's time when [offsetSampledAt] (elapsedRealtime) was taken; null: the local clock is used. */
    var offset: Long? = null
    var offsetSampledAt = 0L
    var animating = true
    // View has a hidden setDetached(boolean), so the setter takes another JVM name.
    @set:JvmName("setDrawDetached")
    var detached = true

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    /** The server's time now, estimated from the sample. */
    fun serverNow(): Long = offset?.let { it + (SystemClock.elapsedRealtime() - offsetSampledAt) } ?: System.currentTimeMillis()

    /** How many winners are revealed at server time [now]: one per interval from revealAtMs, all from finishAtMs. */
    fun revealed(now: Long): Int {
        // No receipt yet means nothing is revealed.
        val receipt = state?.receipt ?: return 0
        val count = receipt.winners.size
        // With revealAtMs 10,000, interval 2,000, five winners and finishAtMs 30,000: now 10,000
        // gives 1, 13,999 gives 2, and 20,000 gives 6, capped to 5. An interval of 0 counts as 1,
        // which avoids dividing by zero.
        return when {
            now < receipt.revealAtMs -> 0
            now >= receipt.finishAtMs -> count
            else -> minOf(count.toLong(), 1 + (now - receipt.revealAtMs) / receipt.revealIntervalMs.coerceAtLeast(1L)).toInt()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val display = state ?: return
        canvas.drawColor(Color.argb(200, 0, 0, 0))
        // Every size scales with the view height: at 1080 px a unit is 45 px and the title is 72
        // px.
        val unit = height / 24f
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = unit * 1.6f
        canvas.drawText(title, width / 2f, unit * 2.5f, paint)
        paint.textSize = unit * 0.8f
        val receipt = display.receipt
        val shown = revealed(serverNow())
        // The roster stays on screen while the round is drawing, until the first winner is due.
        if (receipt == null || shown == 0) {
            val caption = receipt?.let { "Round ${it.roundNumber}: drawing\u2026" } ?: "${display.eligibleCount} eligible"
            canvas.drawText(caption, width / 2f, unit * 4f, paint)
            // The roster in four columns, at most 15 rows.
            paint.textAlign = Paint.Align.LEFT
            display.roster.forEachIndexed { index, person ->
                val x = width * (0.05f + 0.23f * (index / 15))
                canvas.drawText("${person.name} ${person.maskedPhone}", x, unit * (6f + index % 15), paint)
            }
        } else {
            canvas.drawText("Round ${receipt.roundNumber} winners", width / 2f, unit * 4f, paint)
            paint.textSize = unit * 1.1f
            receipt.winners.take(shown).forEachIndexed { index, person ->
                val x = width * (if (index < 10) 0.3f else 0.7f)
                canvas.drawText("${person.name}  ${person.maskedPhone}", x, unit * (6.5f + 1.6f * (index % 10)), paint)
            }
        }
        // Redraws every frame while attached and animating until every winner is shown, including
        // while the roster waits for the first reveal; then the loop stops.
        if (!detached && animating && receipt != null && shown < receipt.winners.size) postInvalidateOnAnimation()
    }
}
