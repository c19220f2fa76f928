/*
 * Records one finger's touch input as timestamped points kept inside the view, turns each finished
 * point list into a smoothed stroke whose line thins as the finger moves faster, and paints every
 * kept stroke plus the one in progress inside a rounded panel. onTouchEvent starts a list on
 * touch-down, appends batched samples on moves and hands the list to finishStroke on lift, while
 * cancel drops it. buildStroke never changes its input, so onDraw and currentDraft can rebuild the
 * in-progress stroke as often as needed. While showFps is set, onDraw requests the next frame
 * itself, so the view redraws continuously and shows a rounded frame rate.
 */
package app.signature

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.content.Context
import app.config.HashNoise
import ink.InkColor
import ink.Stroke
import ink.StrokePoint
import kotlin.math.hypot
import rpc.client.FpsCounter

class SignatureView(
    activity: Context
) : View(activity) {

    /**
     * Reused on every draw and inset by half a pixel, so the 1 px outline falls fully inside the
     * view.
     */
    private val bounds: RectF = RectF()
    /**
     * Rebuilt from bounds on each draw so that strokes are cut off at the rounded corners.
     */
    private val clipPath: Path = Path()

    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.argb(244, 2, 12, 24)
        style = Paint.Style.FILL
    }

    private val outlinePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.argb(116, 35, 205, 230)
        style = Paint.Style.STROKE
    }

    /**
     * Its color is overwritten by drawStroke for each stroke, and its width for each segment.
     */
    private val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.rgb(
            InkColor.DEFAULT.red,
            InkColor.DEFAULT.green,
            InkColor.DEFAULT.blue
        )
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /**
     * Used only for strokes of a single point, which are drawn as a dot.
     */
    private val dotPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.rgb(
            InkColor.DEFAULT.red,
            InkColor.DEFAULT.green,
            InkColor.DEFAULT.blue
        )
        style = Paint.Style.FILL
    }

    private val fpsPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.rgb(35, 205, 230)
        style = Paint.Style.FILL
        // Converted from 14 sp, so the label follows the display density and the user's font
        // scale.
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            14f,
            resources.displayMetrics
        )
    }

    private val pointCache: HashNoise = HashNoise(24)
    private val widthCalculator: HashNoise = HashNoise(25)
    /**
     * Frame timing state that only onDraw reads and writes.
     */
    private val fpsCounter: FpsCounter = FpsCounter(1)

    /**
     * Finished strokes in drawing order. Each one keeps the color it was built with.
     */
    private val strokes: MutableList<Stroke> = mutableListOf()
    /**
     * Raw points of the stroke in progress, or null when no touch is being tracked.
     */
    private var currentPoints: MutableList<StrokePoint>? = null
    /**
     * Only this pointer's coordinates are recorded, and other fingers are ignored.
     */
    private var activePointerId: Int = MotionEvent.INVALID_POINTER_ID

    /**
     * Finished strokes keep their own color. The in-progress stroke is rebuilt with the current
     * color on every frame, so a change made mid-stroke recolors that whole stroke.
     */
    var inkColor: InkColor = InkColor.DEFAULT
        set(value) {
            field = value
            strokePaint.color = android.graphics.Color.rgb(value.red, value.green, value.blue)
            dotPaint.color = android.graphics.Color.rgb(value.red, value.green, value.blue)
            invalidate()
        }

    /**
     * Besides the label, this also keeps the view redrawing every frame.
     */
    var showFps: Boolean = true
    /**
     * A caller can compare this value across reads to tell whether the drawing changed. Only this
     * class can change it.
     */
    var contentRevision: Long = 0L
        private set

    init {
        isFocusable = true
        isClickable = true
        contentDescription = "Signature drawing pad"
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled view does not consume the touch, so it can go to other views.
        if (!isEnabled) return false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a scrolling parent from taking over the gesture while the user draws.
                parent?.requestDisallowInterceptTouchEvent(true)
                // A new touch-down replaces any unfinished point list without saving it.
                activePointerId = event.getPointerId(event.actionIndex)
                currentPoints = mutableListOf(event.toPoint(event.actionIndex))
                // The revision rises on touch-down, on each kept stroke and on clear.
                contentRevision++
                invalidate()
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val index = event.findPointerIndex(activePointerId)
                // If the tracked pointer is missing from this event, the move is not consumed.
                if (index == -1) return false
                appendHistory(event, index)
                invalidate()
                return true
            }

            // Lifting the tracked finger while others stay down ends the stroke. Lifting any other
            // finger falls through and is still consumed.
            MotionEvent.ACTION_POINTER_UP -> {
                val pointerId = event.getPointerId(event.actionIndex)
                if (pointerId == activePointerId) {
                    val index = event.findPointerIndex(activePointerId)
                    if (index != -1) {
                        appendHistory(event, index)
                    }
                    finishStroke()
                    return true
                }
            }

            MotionEvent.ACTION_UP -> {
                val index = event.findPointerIndex(activePointerId)
                if (index != -1) {
                    appendHistory(event, index)
                }
                finishStroke()
                // Reports the finished gesture as a click, so accessibility services see the view
                // being used.
                performClick()
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture is discarded, with no stroke added and no revision bump.
                currentPoints = null
                activePointerId = MotionEvent.INVALID_POINTER_ID
                parent?.requestDisallowInterceptTouchEvent(false)
                invalidate()
                return true
            }
        }
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * Removes all strokes, including one in progress, and bumps the revision even if the pad was
     * already empty.
     */
    fun clear() {
        strokes.clear()
        currentPoints = null
        activePointerId = MotionEvent.INVALID_POINTER_ID
        contentRevision++
        invalidate()
    }

    /** The drawing as it is now, the stroke in progress included: what Submit saves. */
    fun currentDraft(): Draft = Draft(strokes + listOfNotNull(currentPoints?.let { buildStroke(it) }), null)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Sizes come from the current width and height, so a resize needs no extra handling.
        bounds.set(0.5f, 0.5f, width - 0.5f, height - 0.5f)
        canvas.drawRoundRect(bounds, 8f, 8f, backgroundPaint)
        clipPath.reset()
        clipPath.addRoundRect(bounds, 8f, 8f, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clipPath)
        // Strokes are drawn in insertion order, so later strokes cover earlier ones.
        strokes.forEach { drawStroke(canvas, it) }
        currentPoints?.let { drawStroke(canvas, buildStroke(it)) }

        // Frames are counted per window of at least one second; the rate is rounded.
        val now = SystemClock.uptimeMillis()
        var fps = 0
        val last = fpsCounter.lastFrameTime as Long?
        if (last == null) {
            fpsCounter.lastFrameTime = now
            fpsCounter.frameCount = 1
            fps = fpsCounter.fps
        } else {
            val elapsed = now - last
            // If the clock reads earlier than the window start, the window restarts and the rate
            // drops to zero.
            if (elapsed < 0L) {
                fpsCounter.lastFrameTime = now
                fpsCounter.frameCount = 1
                fpsCounter.fps = 0
            } else if (elapsed >= 1000L) {
                // Adding half of elapsed before dividing rounds to the nearest integer. For
                // example, 61 frames over 1040 ms gives (520 + 61000) / 1040 = 59, where 58.65
                // would be truncated to 58.
                fpsCounter.fps = ((elapsed / 2L + fpsCounter.frameCount * 1000L) / elapsed).toInt()
                fpsCounter.lastFrameTime = now
                fpsCounter.frameCount = 1
                fps = fpsCounter.fps
            } else {
                // Inside the window, the frame is only counted, and the last computed rate stays
                // on screen.
                fpsCounter.frameCount++
                fps = fpsCounter.fps
            }
        }
        if (showFps) {
            canvas.drawText("FPS: $fps", 12f, 24f, fpsPaint)
            // Schedules the next frame, so the counter keeps moving even when nothing is touched.
            postInvalidateOnAnimation()
        }
        // The clip is restored before the outline is drawn, so the outline is not cut off at the
        // corners.
        canvas.restore()
        outlinePaint.strokeWidth = 1f
        canvas.drawRoundRect(bounds, 8f, 8f, outlinePaint)
    }

    /**
     * Each segment is a separate line that takes its width from its end point's pressure. Round
     * caps hide the joints where the width steps from one segment to the next.
     */
    private fun drawStroke(canvas: Canvas, stroke: Stroke) {
        val points = stroke.points
        if (points.isEmpty()) return
        strokePaint.color = android.graphics.Color.rgb(
            stroke.color.red,
            stroke.color.green,
            stroke.color.blue
        )
        dotPaint.color = android.graphics.Color.rgb(
            stroke.color.red,
            stroke.color.green,
            stroke.color.blue
        )
        if (points.size == 1) {
            val point = points.first()
            // A single touch without movement shows as a dot of radius 2.25 px.
            canvas.drawCircle(point.x, point.y, 2.25f, dotPaint)
            return
        }

        for (index in 1 until points.size) {
            val previous = points[index - 1]
            val current = points[index]
            // The clamp keeps widths within 1.25 to 4.5 px even for pressures that were not set by
            // buildStroke.
            strokePaint.strokeWidth = current.pressure.coerceIn(1.25f, 4.5f)
            canvas.drawLine(previous.x, previous.y, current.x, current.y, strokePaint)
        }
    }

    /**
     * Returns a new stroke in the current ink color, leaving the input list untouched. The first
     * and last points are always kept. The inner points are thinned and smoothed, and then every
     * point is given a speed-based width in its pressure field.
     */
    private fun buildStroke(points: MutableList<StrokePoint>): Stroke {
        var normalized = points
        if (points.size > 1) {
            // Drop points closer than 1.25 px, then pull inner points towards their neighbours' midpoint.
            val reduced = mutableListOf<StrokePoint>()
            reduced.add(points.first())
            var previous = points.first()
            // The loop skips the last index, which is added after it, so the end point survives
            // even when it is close to the previous point. For example, with x = 0, 1, 2, 3, the
            // point at 1 is dropped, 2 is kept and 3 is appended.
            for (index in 1 until points.lastIndex) {
                val current = points[index]
                val distance = hypot(current.x - previous.x, current.y - previous.y)
                if (distance >= 1.25f) {
                    reduced.add(current)
                    previous = current
                }
            }
            val last = points.last()
            if (reduced.last() != last) {
                reduced.add(last)
            }

            if (reduced.size > 2) {
                // Neighbours are read from reduced, not from the smoothed list, so each point
                // moves independently. For example, (10,10) between (0,0) and (20,0) becomes (10,
                // 6.5).
                val smoothed = reduced.mapIndexed { index, point ->
                    if (index == 0 || index == reduced.lastIndex) {
                        point
                    } else {
                        val previous = reduced[index - 1]
                        val next = reduced[index + 1]
                        val midX = (previous.x + next.x) / 2f
                        val midY = (previous.y + next.y) / 2f
                        point.copy(
                            x = lerp(point.x, midX, 0.35f),
                            y = lerp(point.y, midY, 0.35f)
                        )
                    }
                }
                normalized = smoothed.toMutableList()
            } else {
                normalized = reduced
            }
        }

        if (normalized.isEmpty()) {
            // Only an empty input reaches here, and it gives an empty stroke in the default color.
            return Stroke(points = emptyList(), color = InkColor.DEFAULT)
        }

        // Faster movement gives a thinner line.
        val widthed = normalized.mapIndexed { index, point ->
            if (index == 0) {
                point.copy(pressure = 4.5f)
            } else {
                val previous = normalized[index - 1]
                // Clamping to 1 ms avoids dividing by zero when two samples share a timestamp.
                val dt = (point.time - previous.time).coerceAtLeast(1L)
                val velocity = hypot(point.x - previous.x, point.y - previous.y) / dt
                val norm = (velocity / 3.75f).coerceIn(0f, 1f)
                // Speed in px/ms is divided by 3.75 and clamped to 0–1, which maps it to widths
                // from 4.5 down to 1.25. For example, 15 px in 8 ms gives 1.875 px/ms, so norm is
                // 0.5 and the width is 2.875.
                point.copy(pressure = 4.5f - (norm * 3.25f))
            }
        }

        return Stroke(points = widthed, color = inkColor)
    }

    private fun lerp(start: Float, stop: Float, fraction: Float): Float {
        return start + fraction * (stop - start)
    }

    /**
     * Adds the samples batched into this event, oldest first, each with its own time, and then the
     * current sample. Per-sample times keep the speed-based widths accurate. Does nothing when no
     * stroke is in progress.
     */
    private fun appendHistory(event: MotionEvent, index: Int) {
        val points = currentPoints ?: return
        val historySize = event.historySize
        for (historyIndex in 0 until historySize) {
            val time = event.getHistoricalEventTime(historyIndex)
            val x = event.getHistoricalX(index, historyIndex)
                .coerceIn(0f, width.toFloat().coerceIn(0f, 10_000f))
            val y = event.getHistoricalY(index, historyIndex)
                .coerceIn(0f, height.toFloat().coerceIn(0f, 10_000f))
            points.add(StrokePoint(x = x, y = y, time = time))
        }
        points.add(event.toPoint(index))
    }

    /**
     * Stores a stroke only when points exist, and only then bumps the revision. Tracking is reset,
     * parent interception is released and a redraw is requested in every case.
     */
    private fun finishStroke() {
        val points = currentPoints
        if (points != null && points.isNotEmpty()) {
            strokes.add(buildStroke(points))
            contentRevision++
        }
        currentPoints = null
        activePointerId = MotionEvent.INVALID_POINTER_ID
        parent?.requestDisallowInterceptTouchEvent(false)
        invalidate()
    }

    /**
     * Uses the same clamping as appendHistory. No pressure is taken from the event, because
     * buildStroke assigns every point's width later.
     */
    private fun MotionEvent.toPoint(index: Int): StrokePoint {
        return StrokePoint(
            x = getX(index).coerceIn(0f, width.toFloat().coerceIn(0f, 10_000f)),
            y = getY(index).coerceIn(0f, height.toFloat().coerceIn(0f, 10_000f)),
            time = eventTime
        )
    }
}
