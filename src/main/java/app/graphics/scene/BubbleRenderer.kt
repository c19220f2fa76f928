/*
 * Draws a paged wall of signature records as floating bubbles on an Android canvas. Each drawFrame
 * picks a page of up to 30 records counted from the end of emojis. When the page or canvas size
 * changes, it rebuilds a seeded layout and the physics bodies. It then steps velocities, runs
 * pairwise overlap solving and draws every bubble through drawEmoji. A record returned by
 * recentIds as an intro is pinned to the shared anchor body, which grows at the center and then
 * travels to the record's slot. Decoded photos and decode failures live in two LRU caches, and all
 * paints, paths and rects are fields reused by every call.
 */
package app.graphics.scene

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.util.LruCache
import render.SignatureCardRenderer
import app.config.LayoutTimeline
import app.signature2.SignaturePngDecoder
import app.select.FrameSelector as ConstantFunction
import physics.BubblePhysics
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

class BubbleRenderer(
    val cardRenderer: SignatureCardRenderer
) {
    /**
     * Clock origin for page rotation; the first drawn frame sets it and reset clears it, so paging
     * restarts from page 0.
     */
    var startTime: Long? = null
    /**
     * Page range and canvas size that physics.bubbles were last built for; any mismatch in
     * drawFrame triggers a rebuild.
     */
    var layoutKey: Layout? = null
    /**
     * Queried each frame for an intro record; its active map also hides records from the normal
     * bubble pass.
     */
    val recentIds = LayoutTimeline(3300L)
    /**
     * Decoded photo bitmaps keyed by their base64 string, at most 36 entries.
     */
    val bitmapCache = LruCache<String, Bitmap>(36)
    /**
     * Base64 strings whose decode failed, so drawEmoji skips retrying them until the entry is
     * evicted.
     */
    val missingBitmaps = LruCache<String, Any>(36)
    var emojis: List<WallSignatureRecord> = emptyList()
    val physics = BubblePhysics()
    /**
     * Per-frame list of bodies fed to the solver, rebuilt in every drawFrame.
     */
    val bubbles = ArrayList<Body>(BUBBLE_COUNT)
    /**
     * Single body reused for the pinned intro record; drawFrame rewrites its position and radius
     * on each frame that uses it.
     */
    val anchor = Body(0f, 0f, 0f, 0f, 0f)
    val clipPath = Path()
    val bounds = RectF()
    val imageBounds = RectF()
    val shaderMatrix = Matrix()
    /**
     * Defined on a unit circle at the origin; drawEmoji sets a local matrix that scales it by the
     * radius and moves it to the bubble center.
     */
    val shadowGradient: RadialGradient =
        RadialGradient(
            0f,
            0f,
            1f,
            intArrayOf(
                0x06D9F6FF,
                0x0BD3F3FF,
                0x2AA5E4FF
            ),
            floatArrayOf(0f, BUBBLE_SHADOW_GRADIENT_MID, 1f),
            Shader.TileMode.CLAMP
        )
    val gradientPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = shadowGradient
        }
    /**
     * Translucent fill drawn over a clipped photo.
     */
    val fillPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = BUBBLE_FILL_COLOR
        }
    val ringPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
    val imagePaint =
        Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG).apply {
            alpha = BUBBLE_IMAGE_ALPHA
        }
    /**
     * Maps each color channel c to 0.52c + 122 and leaves alpha alone, so black becomes 122 and
     * white stays near 255, squeezing the card's colors into the light half of the range.
     */
    val desaturatedPaint =
        Paint(imagePaint).apply {
            alpha = 255
            val s = BUBBLE_EMOJI_DESATURATION
            val offset = 122f
            colorFilter =
                ColorMatrixColorFilter(
                    floatArrayOf(
                        s, 0f, 0f, 0f, offset,
                        0f, s, 0f, 0f, offset,
                        0f, 0f, s, 0f, offset,
                        0f, 0f, 0f, 1f, 0f
                    )
                )
        }
    /**
     * Copies desaturatedPaint but swaps in an SRC_IN filter, which keeps each card pixel's alpha
     * and replaces its color with the overlay color at alpha 0xCE, giving a solid silhouette.
     */
    val overlayPaint =
        Paint(desaturatedPaint).apply {
            colorFilter =
                PorterDuffColorFilter(
                    BUBBLE_EMOJI_OVERLAY_ALPHA shl 24 or BUBBLE_EMOJI_OVERLAY_COLOR,
                    PorterDuff.Mode.SRC_IN
                )
        }

    /**
     * Clearing layoutKey and physics.bubbles forces the next drawFrame to rebuild the layout, and
     * clearing lastTime makes its first physics step zero length.
     */
    fun reset() {
        recentIds.clear()
        bitmapCache.evictAll()
        missingBitmaps.evictAll()
        emojis = emptyList()
        startTime = null
        layoutKey = null
        physics.cache.clear()
        physics.bubbles = emptyList()
        physics.lastTime = null
        bubbles.clear()
    }

    fun drawFrame(
        canvas: Canvas,
        width: Int,
        height: Int,
        nowMillis: Long,
        animate: Boolean
    ) {
        // This guard also keeps pageCount above zero for the modulo below.
        if (emojis.isEmpty() || width <= 0 || height <= 0) return

        // With animation off, recentIds is emptied before it is queried, and pageIndex below is
        // forced to 0.
        if (!animate) recentIds.clear()
        val recentIntro = recentIds.current(nowMillis, ConstantFunction(16))
        val loopStartedAt = startTime ?: nowMillis.also { startTime = it }
        val pageCount = (emojis.size + BUBBLE_COUNT - 1) / BUBBLE_COUNT
        // Pages rotate every 12 s while animating with no intro; otherwise page 0 is shown. For 70
        // records and 30 s since loopStartedAt: 30000 / 12000 = 2, 2 % 3 = 2, so page 2.
        val pageIndex =
            if (animate && recentIntro == null) {
                ((nowMillis - loopStartedAt) / BUBBLE_PAGE_DURATION_MILLIS % pageCount).toInt()
            } else 0

        // Pages count back from the end of the list: with 70 records, page 0 is 40..70, page 1 is
        // 10..40 and page 2 is the short range 0..10.
        val visibleEnd = emojis.size - pageIndex * BUBBLE_COUNT
        val visibleStart = (visibleEnd - BUBBLE_COUNT).coerceAtLeast(0)
        val nextLayoutKey = Layout(width, height, visibleStart, visibleEnd)
        // The layout is rebuilt only when the page range or canvas size changes; otherwise the
        // existing bodies keep moving.
        if (layoutKey != nextLayoutKey) {
            val ids = emojis.subList(visibleStart, visibleEnd).map { record -> record.id }
            val bubbleCount = visibleEnd - visibleStart
            val widthF = width.toFloat()
            val heightF = height.toFloat()
            // For a 1000×600 canvas with 30 bubbles: sqrt(1000·0.86·600·0.8/30) ≈ 117.3, times
            // 0.32 ≈ 37.5, which is under the 600·0.126 = 75.6 cap.
            val baseSize =
                (sqrt(widthF * BUBBLE_AREA_CLAMP * heightF * BUBBLE_SIZE_FILL_RATIO / bubbleCount) * BUBBLE_BASE_RADIUS_RATIO)
                    .coerceAtMost(heightF * BUBBLE_MAX_RADIUS_RATIO)
            val baseLayout =
                if (bubbleCount == 1) {
                    listOf(Bubble(widthF / 2f, heightF / 2f, baseSize))
                } else {
                    // Seeded by page index, so a page gets the same layout each time it is
                    // rebuilt.
                    val layoutRandom = Random(pageIndex * 101 + 517)
                    val placed = ArrayList<Bubble>(bubbleCount)
                    repeat(bubbleCount) {
                        // Each radius is baseSize times a value from 0.78 to 1.18.
                        val radius = baseSize * (BUBBLE_SIZE_BASE + layoutRandom.nextFloat() * BUBBLE_SIZE_RANGE)
                        val marginX = radius + widthF * BUBBLE_MARGIN_X_RATIO
                        val marginY = radius + heightF * BUBBLE_MARGIN_Y_RATIO
                        var bestBubble = Bubble(widthF / 2f, heightF / 2f, radius)
                        var bestSpacing = -1f
                        // Best-of-N sampling: up to 30 random centers inside the margins, keeping
                        // the one farthest, relative to size, from its nearest placed neighbour.
                        // When the margins exceed the canvas, the range is clamped to zero and the
                        // center sits at the margin.
                        for (attempt in 0 until BUBBLE_PLACEMENT_TRIES) {
                            val candidate =
                                Bubble(
                                    marginX + layoutRandom.nextFloat() * (widthF - marginX * 2f).coerceAtLeast(0f),
                                    marginY + layoutRandom.nextFloat() * (heightF - marginY * 2f).coerceAtLeast(0f),
                                    radius
                                )
                            // The score is squared center distance over squared radius sum for the
                            // closest placed bubble, so 1 or more means no overlap. With nothing
                            // placed the score is infinity, so the first candidate wins and ends
                            // the loop.
                            val spacingScore =
                                placed.minOfOrNull { previous ->
                                    val dx = candidate.x - previous.x
                                    val dy = candidate.y - previous.y
                                    val distance = previous.radius + candidate.radius
                                    (dx * dx + dy * dy) / (distance * distance)
                                } ?: Float.POSITIVE_INFINITY
                            if (spacingScore > bestSpacing) {
                                bestSpacing = spacingScore
                                bestBubble = candidate
                            }
                            // 0.92 accepts centers at about 0.96 of the touching distance as good
                            // enough to stop early.
                            if (spacingScore >= 0.92f) break
                        }
                        placed += bestBubble
                    }
                    placed
                }

            val cache = physics.cache
            // A size change drops every cached body, so positions from the old canvas are not
            // reused.
            if (physics.width != width || physics.height != height) {
                cache.clear()
                physics.bubbles = emptyList()
                physics.lastTime = null
            }
            physics.width = width
            physics.height = height
            // Drops bodies of records that left the page. Records still on it keep their body's
            // position and velocity through getOrPut, and only the radius comes from the new
            // layout.
            cache.keys.retainAll(ids.toSet())
            physics.bubbles =
                ids.indices.map { index ->
                    val id = ids[index]
                    val layoutBubble = baseLayout[index]
                    // The low 16 bits of the id hash become an angle from 0 to about 26.2 radians;
                    // it fixes both the velocity direction and, through cos(2·seed), the speed.
                    val seed = (id.hashCode() and 0xFFFF) / 2500f
                    val orbit = minOf(width, height).toFloat()
                    // Speed runs from 0.022 to 0.048 of the smaller canvas side per second; for a
                    // 600 px side that is 13.2 to 28.8 px/s.
                    val orbitSpeed =
                        ((cos(seed * BUBBLE_ORBIT_COS_FREQUENCY) + 1f) * BUBBLE_ORBIT_RATIO_RANGE + BUBBLE_ORBIT_RATIO_BASE) * orbit
                    cache.getOrPut(id) {
                        Body(
                            layoutBubble.x,
                            layoutBubble.y,
                            layoutBubble.radius,
                            cos(seed.toDouble()).toFloat() * orbitSpeed,
                            sin(seed.toDouble()).toFloat() * orbitSpeed
                        )
                    }.also { body -> body.radius = layoutBubble.radius }
                }
            layoutKey = nextLayoutKey
        }

        val currentBubbles = physics.bubbles
        // Index of the intro record in the full emojis list, or -1 when there is no intro or the
        // id is not present.
        val pinnedIndex = recentIntro?.let { intro -> emojis.indexOfFirst { it.id == intro.id } } ?: -1
        val pinned =
            recentIntro
                ?.takeIf { pinnedIndex >= 0 }
                ?.let { intro ->
                    val layoutBubble = currentBubbles.getOrNull(pinnedIndex - visibleStart)
                    // The anchor grows from 0.3 to 1.0 of the focus size over the first 460 ms of
                    // the intro. From 2460 to 3300 ms it travels from the canvas center to the
                    // record's slot.
                    val entrance = (intro.elapsed / BUBBLE_INTRO_DURATION_MILLIS).coerceIn(0f, 1f)
                    val travel =
                        ((intro.elapsed - BUBBLE_INTRO_TRAVEL_START) / BUBBLE_INTRO_TRAVEL_RANGE)
                            .coerceIn(0f, 1f)
                            .easeInOut()
                    val entranceProgress = entrance.easeInOut() * BUBBLE_INTRO_SETTLE_SCALE_RANGE + BUBBLE_INTRO_SETTLE_SCALE_START
                    val focusRadius = entranceProgress * (minOf(width, height) * BUBBLE_FOCUS_RADIUS_RATIO)
                    val centerX = width / 2f
                    // Each anchor value lerps from the centered focus bubble toward the slot; at
                    // elapsed 2880, travel eases to 0.5, so the anchor is halfway. Without a slot
                    // it heads for (center x, 0.14·height) and shrinks toward 0.035 of the smaller
                    // side.
                    anchor.x = centerX.lerp(layoutBubble?.x ?: centerX, travel)
                    val centerY = height / 2f
                    anchor.y = centerY.lerp(layoutBubble?.y ?: height * BUBBLE_INTRO_START_Y_RATIO, travel)
                    anchor.radius =
                        focusRadius.lerp(layoutBubble?.radius ?: minOf(width, height) * BUBBLE_FOCUS_START_RADIUS_RATIO, travel)
                    anchor
                }

        bubbles.clear()
        for (index in visibleStart until visibleEnd) {
            // Records in recentIds.active are left out of both the simulation and the drawing loop
            // below.
            if (!recentIds.active.containsKey(emojis[index].id)) bubbles += currentBubbles[index - visibleStart]
        }

        // Seconds since the last animated frame, clamped to 0..48 ms so a long pause does not make
        // a huge jump; 0 when there is no previous frame.
        val elapsed = ((nowMillis - (physics.lastTime ?: nowMillis)).coerceIn(0L, BUBBLE_MAX_STEP_MILLIS)).toFloat() / 1000f
        // A non-animated frame clears lastTime, so the next animated frame starts with a zero
        // step.
        physics.lastTime = if (animate) nowMillis else null
        // For a 600 px smaller side the margin is 1.8 px; the floor keeps it at least 1 px.
        val margin = (minOf(physics.width, physics.height) * BUBBLE_WALL_MARGIN_RATIO).coerceAtLeast(1f)
        val maxSpeed = minOf(physics.width, physics.height) * BUBBLE_MAX_SPEED_RATIO
        // Velocity is scaled down to 0.12 of the smaller side per second without changing its
        // direction; bodies only move while animating.
        bubbles.forEach { bubble ->
            val speed = sqrt(bubble.vx * bubble.vx + bubble.vy * bubble.vy)
            if (speed > maxSpeed) {
                val speedScale = maxSpeed / speed
                bubble.vx *= speedScale
                bubble.vy *= speedScale
            }
            if (animate) {
                bubble.x += bubble.vx * elapsed
                bubble.y += bubble.vy * elapsed
            }
            // visibleRadius starts each frame at the full radius; the shrink pass below may lower
            // it.
            physics.confine(bubble, margin)
            bubble.visibleRadius = bubble.radius
        }

        run {
            // Up to 14 passes in which each bubble meets the anchor and every later bubble, so
            // each pair is resolved once per pass. A pass in which no resolve call returns true
            // ends the block early.
            repeat(BUBBLE_SOLVE_STEPS_PER_FRAME) {
                var changed = false
                for (i in bubbles.indices) {
                    val bubble = bubbles[i]
                    if (pinned != null) changed = changed or BubblePhysics.resolve(bubble, pinned, margin, isAnchor = true)
                    for (j in i + 1 until bubbles.size) changed = changed or BubblePhysics.resolve(bubble, bubbles[j], margin, isAnchor = false)
                    physics.confine(bubble, margin)
                }
                // Settled without overlaps: the visible radii stay whole.
                if (!changed) return@run
            }

            // Reached only when overlaps remain after every pass: visible radii shrink so that
            // drawn circles stay apart even though their bodies still overlap.
            bubbles.forEachIndexed { index, bubble ->
                if (pinned != null) {
                    val dx = pinned.x - bubble.x
                    val dy = pinned.y - bubble.y
                    val pinnedGap =
                        (sqrt(dx * dx + dy * dy) - pinned.radius - margin)
                            .coerceAtLeast(0f)
                    // The gap left between the anchor's edge and this bubble's center, less the
                    // margin, caps the visible radius; it is 0 when the bubble sits inside the
                    // anchor.
                    bubble.visibleRadius = minOf(bubble.visibleRadius, pinnedGap)
                }
                for (otherIndex in index + 1 until bubbles.size) {
                    val other = bubbles[otherIndex]
                    val dx = other.x - bubble.x
                    val dy = other.y - bubble.y
                    // For radii 40 and 40, distance 70 and margin 2: ratio = 68/80 = 0.85, so both
                    // draw at 34, and the drawn edges end up exactly the margin apart.
                    val ratio = (sqrt(dx * dx + dy * dy) - margin) / (bubble.radius + other.radius)
                    if (ratio < 1f) {
                        bubble.visibleRadius = minOf(bubble.visibleRadius, bubble.radius * ratio.coerceAtLeast(0f))
                        other.visibleRadius = minOf(other.visibleRadius, other.radius * ratio.coerceAtLeast(0f))
                    }
                }
            }
        }
        // Bubbles are drawn with their shrunken visibleRadius, and records in recentIds.active are
        // skipped here as in the solver.
        for (index in visibleStart until visibleEnd) {
            val emoji = emojis[index]
            if (!recentIds.active.containsKey(emoji.id)) {
                val body = currentBubbles[index - visibleStart]
                drawEmoji(canvas, emoji, body.x, body.y, body.visibleRadius, 0f)
            }
        }
        // Drawn last so it lies over the others; deletionProgress falls from 1 to 0 as travel
        // completes, easing its ring alphas down to the normal values.
        pinned?.let { body ->
            val progress =
                ((recentIntro!!.elapsed - BUBBLE_INTRO_TRAVEL_START) / BUBBLE_INTRO_TRAVEL_RANGE).coerceIn(0f, 1f)
            drawEmoji(canvas, emojis[pinnedIndex], body.x, body.y, body.radius, 1f - progress.easeInOut())
        }
    }

    fun drawEmoji(
        canvas: Canvas,
        record: WallSignatureRecord,
        x: Float,
        y: Float,
        radius: Float,
        deletionProgress: Float
    ) {
        // Radii below 1 px, including those the shrink pass set to 0, are not drawn.
        if (radius < 1f) return
        bounds.set(x - radius, y - radius, x + radius, y + radius)
        // A cache miss decodes the base64 PNG once; a failed decode is recorded in missingBitmaps,
        // so later frames skip it instead of decoding again.
        val bubbleBitmap =
            record.bubblePhotoBase64?.let { encoded ->
                bitmapCache.get(encoded) ?: run {
                    if (missingBitmaps.get(encoded) == true) null else {
                        val bytes = SignaturePngDecoder.decodePng(encoded)
                        val decoded = bytes?.let { encodedBytes ->
                            BitmapFactory.decodeByteArray(encodedBytes, 0, encodedBytes.size)
                        }
                        if (decoded == null) missingBitmaps.put(encoded, true) else bitmapCache.put(encoded, decoded)
                        decoded
                    }
                }
            }

        // A photo is drawn clipped to the circle under a translucent fill; without one, the radial
        // gradient fills the circle.
        if (bubbleBitmap != null) {
            clipPath.rewind()
            clipPath.addCircle(x, y, radius, Path.Direction.CW)
            val checkpoint = canvas.save()
            canvas.clipPath(clipPath)
            canvas.drawBitmap(bubbleBitmap, null, bounds, imagePaint)
            canvas.restoreToCount(checkpoint)
            canvas.drawCircle(x, y, radius, fillPaint)
        } else {
            // Maps the unit-circle gradient onto this bubble: scale by the radius first, then move
            // to the center.
            shaderMatrix.setScale(radius, radius)
            shaderMatrix.postTranslate(x, y)
            shadowGradient.setLocalMatrix(shaderMatrix)
            canvas.drawCircle(x, y, radius, gradientPaint)
        }

        // The border is 1.5% of the radius, held between 1 and 3.5 px.
        ringPaint.strokeWidth = (radius * BUBBLE_BORDER_RATIO).coerceIn(1f, 3.5f)
        // Alpha runs from 0x73 (115) at deletionProgress 0 to 0x96 (150) at 1.
        ringPaint.color = Color.argb((0x23 * deletionProgress + 0x73).toInt(), 0xC3, 0xED, 0xF9)
        canvas.drawCircle(x, y, radius, ringPaint)

        ringPaint.strokeWidth = (radius * BUBBLE_PRIMARY_HIGHLIGHT_RATIO).coerceIn(1f, 4.5f)
        // Alpha runs from 0x90 (144) to 0xC0 (192) as deletionProgress goes from 0 to 1.
        ringPaint.color = Color.argb((0x30 * deletionProgress + 0x90).toInt(), 0xF1, 0xFB, 0xFF)
        // bounds is shrunk in place for the arc; the next call resets it with set. On Android the
        // arc starts at 218° clockwise from the right, so the 31° sweep lies at the upper left.
        val inset = radius * BUBBLE_SPECULAR_INSET_RATIO
        bounds.inset(inset, inset)
        canvas.drawArc(bounds, BUBBLE_SPECULAR_START_DEGREES, BUBBLE_SPECULAR_SWEEP_DEGREES, false, ringPaint)

        // When cardFor returns null, only the bubble itself is drawn.
        val emojiBitmap = cardRenderer.cardFor(record.id, record.vectorHash, record.draft)
        if (emojiBitmap != null) {
            // Fits the card inside 1.58r by 0.96r while keeping its aspect; with r 40 and a
            // 200×100 card, min(0.316, 0.384) gives 63.2×31.6.
            val scale =
                min(
                    radius * BUBBLE_EMOJI_FIT_WIDTH_RATIO / emojiBitmap.width,
                    radius * BUBBLE_EMOJI_FIT_HEIGHT_RATIO / emojiBitmap.height
                )
            val halfWidth = emojiBitmap.width * scale / 2f
            val halfHeight = emojiBitmap.height * scale / 2f
            // The card is drawn twice: a solid-tinted copy shifted down by depth, then the
            // lightened card at the true center on top of it.
            val depth = (radius * BUBBLE_EMOJI_DEPTH_OFFSET_RATIO).coerceIn(1f, 3.5f)
            imageBounds.set(x - halfWidth, y - halfHeight + depth, x + halfWidth, y + halfHeight + depth)
            canvas.drawBitmap(emojiBitmap, null, imageBounds, overlayPaint)
            imageBounds.offset(0f, -depth)
            canvas.drawBitmap(emojiBitmap, null, imageBounds, desaturatedPaint)
        }
    }

    /**
     * Moves from this value toward target by fraction; 10f.lerp(30f, 0.25f) is 15.
     */
    private fun Float.lerp(target: Float, fraction: Float): Float = (target - this) * fraction + this

    // Smoothstep for a value already clamped to 0..1.
    private fun Float.easeInOut(): Float = (3f - this * 2f) * (this * this)

    /**
     * Sizes and speeds are fractions of canvas sides, and times are milliseconds.
     * BUBBLE_INTRO_TRAVEL_START plus BUBBLE_INTRO_TRAVEL_RANGE is 3300, the same value passed to
     * LayoutTimeline.
     */
    private companion object {
        const val BUBBLE_COUNT = 30
        const val BUBBLE_PAGE_DURATION_MILLIS = 12000L
        const val BUBBLE_AREA_CLAMP = 0.86f
        const val BUBBLE_SIZE_FILL_RATIO = 0.8f
        const val BUBBLE_BASE_RADIUS_RATIO = 0.32f
        const val BUBBLE_MAX_RADIUS_RATIO = 0.126f
        const val BUBBLE_SIZE_BASE = 0.78f
        const val BUBBLE_SIZE_RANGE = 0.4f
        const val BUBBLE_MARGIN_X_RATIO = 0.055f
        const val BUBBLE_MARGIN_Y_RATIO = 0.065f
        const val BUBBLE_PLACEMENT_TRIES = 30
        const val BUBBLE_ORBIT_RATIO_BASE = 0.022f
        const val BUBBLE_ORBIT_RATIO_RANGE = 0.013f
        const val BUBBLE_ORBIT_COS_FREQUENCY = 2f
        const val BUBBLE_INTRO_DURATION_MILLIS = 460f
        const val BUBBLE_INTRO_TRAVEL_START = 2460L
        const val BUBBLE_INTRO_TRAVEL_RANGE = 840f
        const val BUBBLE_INTRO_SETTLE_SCALE_START = 0.3f
        const val BUBBLE_INTRO_SETTLE_SCALE_RANGE = 0.7f
        const val BUBBLE_FOCUS_RADIUS_RATIO = 0.225f
        const val BUBBLE_INTRO_START_Y_RATIO = 0.14f
        const val BUBBLE_FOCUS_START_RADIUS_RATIO = 0.035f
        const val BUBBLE_MAX_STEP_MILLIS = 48L
        const val BUBBLE_WALL_MARGIN_RATIO = 0.003f
        const val BUBBLE_MAX_SPEED_RATIO = 0.12f
        const val BUBBLE_SOLVE_STEPS_PER_FRAME = 14
        const val BUBBLE_SHADOW_GRADIENT_MID = 0.64f
        const val BUBBLE_FILL_COLOR = 0x2C00101C
        const val BUBBLE_IMAGE_ALPHA = 224
        const val BUBBLE_EMOJI_DESATURATION = 0.52f
        const val BUBBLE_EMOJI_OVERLAY_ALPHA = 0xCE
        const val BUBBLE_EMOJI_OVERLAY_COLOR = 0x071321
        const val BUBBLE_BORDER_RATIO = 0.015f
        const val BUBBLE_PRIMARY_HIGHLIGHT_RATIO = 0.022f
        const val BUBBLE_SPECULAR_INSET_RATIO = 0.065f
        const val BUBBLE_SPECULAR_START_DEGREES = 218f
        const val BUBBLE_SPECULAR_SWEEP_DEGREES = 31f
        const val BUBBLE_EMOJI_FIT_WIDTH_RATIO = 1.58f
        const val BUBBLE_EMOJI_FIT_HEIGHT_RATIO = 0.96f
        const val BUBBLE_EMOJI_DEPTH_OFFSET_RATIO = 0.018f
    }
}
