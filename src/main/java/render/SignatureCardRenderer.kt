/*
 * Draws a Draft onto a fixed-size transparent card, with any text in a band at the bottom and the
 * strokes fitted and centred in the box above in their own ink colours. cardFor wraps this with a
 * cache keyed by id and checked against the vector hash, and the cache keeps growing until clear
 * is called.
 */
package render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.signature.CacheEntry
import app.signature.Draft
import kotlin.math.max
import kotlin.math.min

/**
 * Renders signatures into [width]×[height] bitmaps, the drawing fitted inside [padding] pixels, and
 * caches the wall's cards by id.
 */
class SignatureCardRenderer(private val width: Int, private val height: Int, private val padding: Int) {
    private val cache = HashMap<String, CacheEntry>()
    private val painter = StrokePainter(29)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    /** The card of signature [id]; drawn again when [vectorHash] changes. Null for a blank draft. */
    fun cardFor(id: String, vectorHash: Int, draft: Draft): Bitmap? {
        // A changed hash draws the card again and replaces the cached entry.
        cache[id]?.takeIf { it.vectorHash == vectorHash }?.let { return it.bitmap }
        val bitmap = render(draft) ?: return null
        cache[id] = CacheEntry(vectorHash, bitmap)
        return bitmap
    }

    /** Drops every cached card. */
    fun clear() {
        cache.clear()
    }

    /** Draws [draft] into a new bitmap: strokes fitted and centred, its text on a line below. */
    fun render(draft: Draft): Bitmap? {
        val points = draft.strokes.flatMap { it.points }
        val text = draft.text?.value?.trim().orEmpty()
        if (points.isEmpty() && text.isEmpty()) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Text alone takes 60% of the inner height and text under strokes 28%, so a height of 300
        // with padding 20 gives 156 or 72.8 pixels.
        val textHeight = if (text.isEmpty()) 0f else (height - 2f * padding) * if (points.isEmpty()) 0.6f else 0.28f
        if (text.isNotEmpty()) {
            textPaint.textSize = textHeight * 0.8f
            // The baseline sits 20% of the band above the bottom padding, and the glyphs are 80%
            // of the band high.
            canvas.drawText(text, width / 2f, height - padding - textHeight * 0.2f, textPaint)
        }
        // A text-only draft ends here, with no stroke box.
        if (points.isEmpty()) return bitmap
        val minX = points.minOf { it.x }
        val minY = points.minOf { it.y }
        // Spans are at least 1, so a single point or a straight line still gives a finite scale.
        val spanX = max(points.maxOf { it.x } - minX, 1f)
        val spanY = max(points.maxOf { it.y } - minY, 1f)
        val boxWidth = width - 2f * padding
        val boxHeight = height - 2f * padding - textHeight
        // One scale for both axes keeps the aspect ratio, and the smaller ratio decides which side
        // fills the box.
        val scale = min(boxWidth / spanX, boxHeight / spanY)
        // The pen width is 1/24 of the card's shorter side but at least 2 pixels, and it is
        // divided by scale because the canvas is scaled.
        val lineWidth = max(2f, min(width, height) / 24f)
        // The transforms apply in order: centre the drawing in the box, scale it, then move its
        // minimum corner to the origin.
        canvas.translate(padding + (boxWidth - spanX * scale) / 2f, padding + (boxHeight - spanY * scale) / 2f)
        canvas.scale(scale, scale)
        canvas.translate(-minX, -minY)
        for (stroke in draft.strokes) {
            val color = Color.rgb(stroke.color.red, stroke.color.green, stroke.color.blue)
            painter.drawStroke(canvas, stroke.points, color, lineWidth / scale)
        }
        return bitmap
    }
}
