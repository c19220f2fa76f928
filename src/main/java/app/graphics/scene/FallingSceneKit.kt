/*
 * Holds the drawing pieces of the LEAVES and RAIN scenes. The forest and storm backdrops are
 * painted once into small bitmaps from fixed HashNoise seeds, so they look the same on every run.
 * RainMotion traces a struck card from the cloud to the ground. RainDropRenderer draws each card
 * as a leaf or a pane with its signature bitmap fitted inside. Paints and paths are kept as
 * fields, and the drawing code rewinds or reconfigures them instead of creating new ones.
 */
package app.graphics.scene

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import app.config.HashNoise

// The leaves and rain scenes of WallLayoutView.drawFallingScene. Card sizes are in hundreds of
// pixels: a card of size 1 is 280 × 220 px before the view's scale.

/** Outline proportions of a falling card; rain picks one per signature. */
enum class SignatureShape(val widthScale: Float, val heightScale: Float) {
    CLASSIC(1f, 1f),
    /**
     * At size 1 WIDE is 280 × 1.18 = 330.4 px wide and 220 × 0.86 = 189.2 px tall.
     */
    WIDE(1.18f, 0.86f),
    TALL(0.86f, 1.16f),
}

/** Ends of the lightning bolt, its flash (0..1), the card falling from it and the card held in it. */
data class LightningStrike(
    val topX: Float,
    val bottomX: Float,
    val flash: Float,
    val card: FallingSignaturePosition?,
    val strikeCard: FallingSignaturePosition?,
)

/** Paths of a card struck from the storm: where it lands and how long it falls and fades. */
object RainMotion {
    class Target(val x: Float, val y: Float, val fallDuration: Float, val fadeDuration: Float)

    /**
     * Five fixed landing spots near 0.5 in both coordinates, each with its own fall and fade
     * lengths.
     */
    val targets = listOf(
        Target(0.50f, 0.46f, 2300f, 900f),
        Target(0.38f, 0.44f, 2100f, 1000f),
        Target(0.62f, 0.47f, 2400f, 800f),
        Target(0.44f, 0.48f, 2200f, 950f),
        Target(0.56f, 0.45f, 2000f, 1100f),
    )

    /** Smoothstep of t in 0..1. */
    fun ease(t: Float): Float = t * t * (3f - 2f * t)

    /**
     * The struck card at [fall] (0 at the cloud, 0.5 hanging under the bolt, 1 on the ground),
     * shrinking into the rain as it lands and fading out with [fade].
     */
    fun cardAt(boltX: Float, top: Float, ground: Float, scale: Float, fall: Float, fade: Float, height: Int): FallingSignaturePosition {
        /**
         * The hang point lies 5% of the view height below top; at fall 0.5 the card is held there.
         */
        val hang = top + height * 0.05f
        /**
         * In the first half the card moves from 0.6 × top above the hang point down to it, and in
         * the second half from there to ground. With top 100, height 1000 and ground 900, hang is
         * 150, and fall 0, 0.25, 0.5, 0.75 and 1 give y 90, 120, 150, 525 and 900.
         */
        val y = if (fall < 0.5f) (hang - top * 0.6f) + top * 0.6f * fall * 2f else hang + (ground - hang) * (fall - 0.5f) * 2f
        val landing = ((fall - 0.5f) * 2f).coerceIn(0f, 1f)
        /**
         * As landing goes from 0 to 1, x moves left by up to 0.15 × top and the scale shrinks to
         * 40%. The alpha is 1 − fade.
         */
        return FallingSignaturePosition(boltX - top * 0.15f * landing, y, scale * (1f - 0.6f * landing), 1f - fade, 7f, 1f, -1)
    }
}

/** The forest backdrop of LEAVES, painted once. */
class ForestScene {
    val rect = RectF()
    val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * Built on first access and then kept. The bitmap is only 320 × 180, and paint carries the
     * filter flag for drawing it scaled.
     */
    val image: Lazy<Bitmap> = lazy {
        painted(320, 180) { canvas, fill ->
            fill.shader = LinearGradient(0f, 0f, 0f, 180f, Color.rgb(10, 34, 30), Color.rgb(28, 52, 24), Shader.TileMode.CLAMP)
            canvas.drawRect(0f, 0f, 320f, 180f, fill)
            fill.shader = null
            val tree = Path()
            // Three rows of twelve triangles, each row lighter and 24 px lower (bases at 120, 144
            // and 168), so later rows cover earlier ones.
            for (row in 0 until 3) {
                fill.color = Color.rgb(14 + row * 8, 44 + row * 14, 26 + row * 6)
                for (i in 0 until 12) {
                    // Each tree sits in its own 28 px slot, jittered by up to one slot: in row 0,
                    // tree 0 lands between x = −10 and 18.
                    val x = (i + HashNoise.noise(row * 31 + i)) * 28f - 10f
                    val base = 120f + row * 24f
                    // Trees are 60 to 100 px tall and 36 px wide at the base.
                    val top = base - 60f - HashNoise.noise(row * 17 + i + 5) * 40f
                    tree.rewind()
                    tree.moveTo(x, top)
                    tree.lineTo(x + 18f, base)
                    tree.lineTo(x - 18f, base)
                    tree.close()
                    canvas.drawPath(tree, fill)
                }
            }
        }
    }
}

/** A small bitmap drawn once by [paint] with an anti-aliased fill paint. */
private fun painted(width: Int, height: Int, paint: (Canvas, Paint) -> Unit): Bitmap =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { paint(Canvas(it), Paint(Paint.ANTI_ALIAS_FLAG)) }

/** The storm of RAIN: backdrop, streak lanes, cloud band and the lightning paints. */
class ScenePainter {
    val cloudRect = RectF()
    val cloudPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * Fourteen translucent circles, 24 px apart with up to 12 px of jitter, have centres at y 20
     * to 50 and radii 30 to 48; each later circle is slightly lighter.
     */
    val cloud: Lazy<Bitmap> = lazy {
        painted(320, 90) { canvas, fill ->
            for (i in 0 until 14) {
                fill.color = Color.argb(220, 34 + i * 2, 40 + i * 2, 56 + i * 2)
                canvas.drawCircle(i * 24f + HashNoise.noise(i) * 12f, 20f + HashNoise.noise(i + 40) * 30f, 30f + HashNoise.noise(i + 80) * 18f, fill)
            }
        }
    }
    val background = Paint().apply {
        shader = LinearGradient(0f, 0f, 0f, 900f, Color.rgb(8, 14, 26), Color.rgb(20, 30, 44), Shader.TileMode.CLAMP)
    }
    val dropPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(110, 170, 200, 230)
        style = Paint.Style.STROKE
    }
    /**
     * Lane i lies in its own slot [i/48, (i+1)/48) of the width, so lane 0 falls in [0, 0.0208).
     */
    val lanes = FloatArray(LANES) { (it + HashNoise.noise(it * 7 + 1)) / LANES }
    val phases = FloatArray(LANES) { HashNoise.noise(it * 7 + 2) }
    val dropLines = FloatArray(LANES * 4)
    val flashPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // The gradient has radius 1 around the origin, so it covers one pixel unless the canvas or
        // shader is scaled first.
        shader = RadialGradient(0f, 0f, 1f, Color.argb(150, 200, 220, 255), Color.argb(0, 200, 220, 255), Shader.TileMode.CLAMP)
    }
    val bolt = Path()
    val branches = Path()
    val boltPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    companion object {
        const val LANES = 48

        /** One layer of the bolt: [color] at [alpha] times the flash, [widthFrac] of the height wide. */
        fun strokeBolt(storm: ScenePainter, flash: Float, height: Int, canvas: Canvas, path: Path, color: Int, alpha: Int, widthFrac: Float) {
            // Every layer shares boltPaint, so each call overwrites the previous layer's colour,
            // alpha and width.
            val paint = storm.boltPaint
            paint.color = color
            // Alpha scales with the flash and is clamped: alpha 200 at flash 0.5 gives 100.
            paint.alpha = (alpha * flash).toInt().coerceIn(0, 255)
            paint.strokeWidth = widthFrac * height
            canvas.drawPath(path, paint)
        }
    }
}

/** Draws the falling cards: a leaf or a rain pane behind each signature. */
class RainDropRenderer {
    private val backing = Paint(Paint.ANTI_ALIAS_FLAG)
    private val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private val leaf = Path()
    private val box = RectF()

    /**
     * One card at its place. In LEAVES, [lift] turns the leaf from green to amber; a [held] card
     * also glows. Placeholder cards have no [bitmap].
     */
    fun draw(canvas: Canvas, card: FallingSignaturePosition, mode: DrawMode, deviceScale: Float, lift: Float, bitmap: Bitmap?, held: Boolean, shape: SignatureShape) {
        if (card.alpha <= 0f) return
        val size = card.scale * deviceScale
        // Sizes are in hundreds of pixels. Scale 1, device scale 1 and CLASSIC give 2.8 × 2.2,
        // which drawShape's ±50 multipliers turn into 280 × 220 px.
        val width = 2.8f * size * shape.widthScale * card.horizontalScale
        val height = 2.2f * size * shape.heightScale
        val save = canvas.save()
        canvas.translate(card.x, card.y)
        canvas.rotate(card.rotationDegrees)
        if (mode == DrawMode.LEAVES) {
            // The leaf tips reach 58 units per width, 8 beyond the card's 50 on each side. With
            // control points at 1.5 × halfHeight, the curve bulges only to 0.75 × halfHeight at
            // the centre, 37.5 units per height.
            val halfWidth = 58f * width
            val halfHeight = 50f * height
            leaf.rewind()
            leaf.moveTo(-halfWidth, 0f)
            leaf.quadTo(0f, -halfHeight * 1.5f, halfWidth, 0f)
            leaf.quadTo(0f, halfHeight * 1.5f, -halfWidth, 0f)
            // Lift 0 gives green rgb(60, 128, 56) and lift 1 gives amber rgb(210, 138, 36).
            backing.color = Color.rgb((60 + 150 * lift).toInt(), (128 + 10 * lift).toInt(), (56 - 20 * lift).toInt())
            backing.alpha = (card.alpha * 230f).toInt().coerceIn(0, 255)
            canvas.drawPath(leaf, backing)
            // In LEAVES the leaf replaces the pane, so only a held card gets an outline.
            drawShape(canvas, bitmap, width, height, false, card.alpha, held)
        } else {
            drawShape(canvas, bitmap, width, height, true, card.alpha, held)
        }
        canvas.restoreToCount(save)
    }

    /** A card of [width] × [height] hundred pixels centred on the origin, with an optional pane and glow. */
    fun drawShape(canvas: Canvas, bitmap: Bitmap?, width: Float, height: Float, pane: Boolean, alpha: Float, glow: Boolean) {
        val alphaByte = (alpha * 255f).toInt().coerceIn(0, 255)
        box.set(-50f * width, -50f * height, 50f * width, 50f * height)
        // Corners are rounded by 8 units times the shorter side: a 2.8 × 2.2 card gets a radius of
        // 17.6 px.
        val radius = 8f * minOf(width, height)
        if (pane) {
            // The pane takes three fifths of the card alpha by integer division, so 255 gives 153.
            backing.color = Color.argb(alphaByte * 3 / 5, 40, 86, 130)
            canvas.drawRoundRect(box, radius, radius, backing)
        }
        if (glow || pane) {
            outline.color = if (glow) Color.rgb(120, 220, 255) else Color.rgb(150, 200, 235)
            // A glowing card's outline uses the full card alpha; a plain pane's outline uses half.
            outline.alpha = if (glow) alphaByte else alphaByte / 2
            outline.strokeWidth = 2f * minOf(width, height)
            canvas.drawRoundRect(box, radius, radius, outline)
        }
        if (bitmap == null) return
        // Fits the bitmap into 90% of the box, keeping its aspect. A 280 × 220 box and a 560 × 200
        // bitmap give fit = min(0.45, 0.99) = 0.45, so the image is drawn at 252 × 90 px.
        val fit = minOf(box.width() * 0.9f / bitmap.width, box.height() * 0.9f / bitmap.height)
        box.set(-bitmap.width * fit / 2f, -bitmap.height * fit / 2f, bitmap.width * fit / 2f, bitmap.height * fit / 2f)
        bitmapPaint.alpha = alphaByte
        canvas.drawBitmap(bitmap, null, box, bitmapPaint)
    }
}
