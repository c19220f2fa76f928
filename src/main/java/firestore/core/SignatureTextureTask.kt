/*
 * Does one of two jobs, chosen by kind. Kind 0 starts a transaction on a Firestore client: it
 * packs the client's queue, datastore, update function and retry budget into a QueueState and
 * passes it to a backoff that runs the first attempt. Every other kind turns a signature draft
 * into a mesh. Its strokes and text become white bitmaps, which are stacked into one composite.
 * Marching squares then traces the composite's alpha into coloured segments, and the trace is
 * repeated on a coarser grid whenever it yields too many segments.
 */
package firestore.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils

import async.Backoff
import async.TimerKind
import com.google.android.gms.tasks.TaskCompletionSource
import docs.UpdateFunction
import app.graphics.scene.SignatureTexture as Mesh
import drawing.MeshBuilder
import app.graphics.scene.Edge as Segment
import render.StrokePainter
import ink.StrokePoint as Point
import app.signature.Draft as Sketch
import ink.Stroke

import java.util.concurrent.Callable
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * source and input are untyped and cast per kind: a FirestoreClient and an UpdateFunction for kind
 * 0, and a Draft as input otherwise.
 */
class SignatureTextureTask(
    val kind: Int,
    val source: Any?,
    val input: Any?
) : Callable<Any?> {

    /**
     * Runs on the calling thread; kind 0 returns a Task, the other kinds return a Mesh, or null
     * when the draft has neither points nor text.
     */
    override fun call(): Any? {
        val t = input
        val ctx = source
        when (kind) {
            0 -> {
                // Start a transaction run with five attempts and backoff between them.
                val client = ctx as FirestoreClient
                val engine = client.engine
                // Every field of the runner is set before it is handed to the backoff below.
                val runner = QueueState()
                val completion = TaskCompletionSource<Any?>()
                runner.completion = completion
                val queue = client.queue
                runner.primary = queue
                runner.secondary = engine.datastore
                runner.handler = t as UpdateFunction?
                runner.counter = 5
                // Retry delays start at 1000 ms and are capped at 60000 ms.
                val backoff = Backoff(queue, TimerKind.RETRY_TRANSACTION, 1000L, 60000L)
                runner.extra = backoff
                // The counter drops from 5 to 4 before the first attempt runs, so that attempt
                // uses one of the five.
                runner.counter--
                backoff.backoffAndRun(QueueTask(runner, 0))
                // The task is returned before any attempt has finished; the runner holds its
                // completion source.
                return completion.task
            }
            else -> {
                val sketch = t as Sketch
                val strokes = sketch.strokes as List<Stroke>
                var minX = Float.POSITIVE_INFINITY
                var maxX = Float.NEGATIVE_INFINITY
                var maxY = Float.NEGATIVE_INFINITY
                var minY = Float.POSITIVE_INFINITY
                // With no points every bound stays infinite, so the finite check on minX below
                // leaves dataBitmap null and only text can be drawn.
                for (stroke in strokes) for (p in stroke.points as List<Point>) {
                    minX = minOf(minX, p.x); maxX = maxOf(maxX, p.x)
                    minY = minOf(minY, p.y); maxY = maxOf(maxY, p.y)
                }

                // 1. Stroke bitmap
                val dataBitmap = if (abs(minX) <= Float.MAX_VALUE) {
                    val w = maxX - minX
                    val h = maxY - minY
                    // Fits the drawing into 1000 by 740; the 0.001 floor avoids dividing by zero
                    // for a point or a straight line. For w=500, h=100: scale=min(2, 7.4)=2.
                    val scale = min(1000f / w.coerceAtLeast(0.001f), 740f / h.coerceAtLeast(0.001f))
                    // Same example: 1000/180=5.56, times 3.25 gives lineWidth 18.06;
                    // pad=ceil(9.03)+4=14, bitmap 1028 by 228.
                    val lineWidth = (max(w, h) * scale / 180f).coerceAtLeast(1.0f) * 3.25f
                    // For a single point w and h are 0, so scale is 740000, lineWidth is 1 × 3.25
                    // and pad is ceil(1.625) + 4 = 6, giving a 12 by 12 bitmap.
                    val pad = ceil(lineWidth / 2f) + 4f
                    val bmp = Bitmap.createBitmap(
                        ceil((w * scale + 2f * pad)).toInt(),
                        ceil((h * scale + 2f * pad)).toInt(),
                        Bitmap.Config.ARGB_8888
                    )
                    val c = Canvas(bmp)
                    // A point (x, y) lands at pad + (x − minX) × scale, so the drawing starts pad
                    // pixels in and half the pen width fits in the margin.
                    c.translate(pad - minX * scale, pad - minY * scale)
                    c.scale(scale, scale)
                    val painter = StrokePainter(29)
                    for (stroke in strokes) {
                        // The canvas is already scaled, so the width is divided by scale to keep
                        // lineWidth in pixels.
                        painter.drawStroke(c, stroke.points, Color.WHITE, lineWidth / scale)
                    }
                    bmp
                } else null

                // 2. Text bitmap
                val textBitmap = sketch.text?.value?.trim()?.toString()?.takeIf { it.isNotEmpty() }?.let { text ->
                    val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                        // White on transparent, like the strokes, so only alpha carries the shape
                        // that the mesh traces.
                        color = Color.WHITE
                        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                        textSize = 104f
                    }
                    // Width is clamped to 1..1024; longer text wraps to at most three lines and
                    // ends with an ellipsis.
                    val textWidth = ceil(Layout.getDesiredWidth(text, paint)).toInt().coerceIn(1, 1024)
                    // The layout width is the text's own single-line width, so short text stays on
                    // one line and centring affects only wrapped lines.
                    val layout = StaticLayout.Builder.obtain(
                        text, 0, text.length, paint, textWidth
                    ).setAlignment(Layout.Alignment.ALIGN_CENTER)
                        .setIncludePad(false)
                        .setEllipsize(TextUtils.TruncateAt.END)
                        .setMaxLines(3)
                        .build()
                    // A 6-pixel clear margin on every side keeps the glyph edges off the bitmap
                    // border.
                    val padded = android.graphics.Bitmap.createBitmap(
                        textWidth + 12,
                        layout.height + 12,
                        android.graphics.Bitmap.Config.ARGB_8888
                    )
                    val c = android.graphics.Canvas(padded)
                    c.translate(6f, 6f)
                    layout.draw(c)
                    padded
                }

                // 3. Compositing
                val composite: Bitmap = when {
                    // With no strokes the text bitmap is used alone; with neither, call returns
                    // null and no mesh is built.
                    dataBitmap == null -> textBitmap ?: return null
                    textBitmap == null -> dataBitmap
                    else -> {
                        // The text is scaled, up or down, to fit within 95% by 25% of the larger
                        // stroke side. For 1028x228 strokes and 500x100 text: fitScale=1.953, draw
                        // 976.6x195.3, padding 46.3, output 1028x470.
                        val maxTextW = max(dataBitmap.width, dataBitmap.height) * 0.95f
                        val maxTextH = max(dataBitmap.width, dataBitmap.height) * 0.25f
                        val fitScale = min(
                            maxTextW / textBitmap.width,
                            maxTextH / textBitmap.height
                        )
                        val drawW = textBitmap.width * fitScale
                        val drawH = textBitmap.height * fitScale
                        // The gap between strokes and text is 4.5% of the longer stroke side.
                        val padding = max(dataBitmap.width, dataBitmap.height) * 0.045f
                        val outW = max(dataBitmap.width, ceil(drawW).toInt())
                        val outH = ceil(dataBitmap.height + padding + drawH).toInt()
                        val bmp = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
                        val c = Canvas(bmp)
                        // Both layers are centred horizontally; the strokes keep their size
                        // because the destination rect matches their bitmap.
                        val left = (outW - dataBitmap.width) / 2f
                        c.drawBitmap(
                            dataBitmap, null,
                            RectF(left, 0f, dataBitmap.width + left, dataBitmap.height.toFloat()), null
                        )
                        val textLeft = (outW - drawW) / 2f
                        val textTop = dataBitmap.height + padding
                        c.drawBitmap(
                            textBitmap, null,
                            RectF(textLeft, textTop, drawW + textLeft, drawH + textTop),
                            Paint(Paint.FILTER_BITMAP_FLAG)
                        )
                        // Both sources are recycled once drawn; in the single-bitmap branches the
                        // composite is the source itself.
                        dataBitmap.recycle(); textBitmap.recycle()
                        bmp
                    }
                }

                // 4. Generate mesh from composite (alpha as greyscale shape)
                val greyscale = composite.extractAlpha()
                // The grid's long side starts at 256 and halves on each retry.
                var res = 256
                // Each pass builds a full segment list at res. An over-budget pass is dropped and
                // res halves until a pass fits, which must happen, since a 2 by 2 grid has one
                // cell and at most two segments.
                while (true) {
                    // The longer composite side maps to res samples, so a 1028 by 470 composite at
                    // res 256 gives a 256 by 117 grid.
                    val scale = res.toFloat() / max(composite.width, composite.height)
                    val vw = (composite.width * scale).roundToInt().coerceAtLeast(2)
                    val vh = (composite.height * scale).roundToInt().coerceAtLeast(2)
                    // Filtered downscaling averages the pixels behind each sample, so alpha
                    // changes gradually and crossings fall between corners.
                    val scaled = Bitmap.createScaledBitmap(composite, vw, vh, true)
                    val alpha = IntArray(vw * vh)
                    // Pixels come back as ARGB ints, so ushr 24 below takes the alpha byte.
                    scaled.getPixels(alpha, 0, vw, 0, 0, vw, vh)
                    // createScaledBitmap can return the composite itself when the size is
                    // unchanged, and that must not be recycled.
                    if (scaled != composite) {
                        scaled.recycle()
                    }
                    // sx and sy turn grid steps back into composite pixels; both are about 4.02 in
                    // the example above.
                    val sx = composite.width.toFloat() / vw
                    val sy = composite.height.toFloat() / vh
                    val lst = ArrayList<Segment>()
                    var segments: ArrayList<Segment>? = lst
                    // Marching squares over the alpha mask; retried at half resolution above 5500 segments.
                    cells@ for (x in 0 until vw - 1) {
                        for (y in 0 until vh - 1) {
                            val tl = alpha[y * vw + x] ushr 24
                            val tr = alpha[y * vw + x + 1] ushr 24
                            val br = alpha[(y + 1) * vw + x + 1] ushr 24
                            val bl = alpha[(y + 1) * vw + x] ushr 24
                            // A corner counts as inside at alpha 128 or more; bits are tl=1, tr=2,
                            // br=4, bl=8, and cases 0 and 15 have no boundary.
                            val marchCase = (tl / 128) + (tr / 128) * 2 + (br / 128) * 4 + (bl / 128) * 8
                            // For tl = tr = 200 and br = bl = 30 the case is 1 + 2 = 3, whose
                            // entry joins the left edge to the right edge.
                            if (marchCase == 0 || marchCase == 15) continue
                            // Sample x stands for the centre of the composite pixels it covers,
                            // hence the 0.5, and subtracting half the composite size puts the
                            // origin at the composite's centre.
                            val x0 = (x + 0.5f) * sx - composite.width / 2f
                            val y0 = (y + 0.5f) * sy - composite.height / 2f
                            // Indices 0..3 are the top, right, bottom and left cell edges, each
                            // crossed where the interpolated alpha reaches 127.5, in composite
                            // pixels centred on the composite.
                            val tp = floatArrayOf(
                                (127.5f - tl) / (tr - tl) * sx + x0, x0 + sx,
                                (127.5f - bl) / (br - bl) * sx + x0, x0
                            )
                            // With tl = 200 and tr = 50 the top crossing is (127.5 − 200) / (50 −
                            // 200) = 0.483 of a step right of x0. An edge whose corners lie on one
                            // side is never listed for its case, so its entry is not read even
                            // when equal alphas divide by zero.
                            val lp = floatArrayOf(
                                y0, (127.5f - tr) / (br - tr) * sy + y0,
                                y0 + sy, (127.5f - tl) / (bl - tl) * sy + y0
                            )
                            val edges = MeshBuilder.edgeSegments[marchCase]
                            // Each pair gives one segment from edge i to edge j, and that order
                            // sets the segment's direction and so its shade.
                            for (e in edges.indices step 2) {
                                val i = edges[e]
                                val j = edges[e + 1]
                                val dx = tp[j] - tp[i]
                                val dy = lp[j] - lp[i]
                                // Shade runs 0..1 with the segment's horizontal direction: shade 1
                                // gives rgb(25,198,254) and rgb(25,123,209), shade 0 gives
                                // rgb(25,115,200) and rgb(25,51,132).
                                val shade = dx * 0.5f / hypot(dx, dy).coerceAtLeast(0.001f) + 0.5f
                                // A left-to-right horizontal segment gets shade 1, right-to-left
                                // gets 0, and a vertical one gets 0.5, which gives rgb(25,156,227)
                                // and rgb(25,87,170).
                                lst.add(Segment(tp[i], lp[i], tp[j], lp[j],
                                    Color.rgb(25, (83 * shade + 115).toInt(), (54 * shade + 200).toInt()),
                                    Color.rgb(25, (72 * shade + 51).toInt(), (77 * shade + 132).toInt())))
                                // The check runs per segment, so a pass stops at the 5501st and
                                // its partial list is discarded.
                                if (lst.size > 5500) {
                                    segments = null
                                    break@cells
                                }
                            }
                        }
                    }
                    res /= 2
                    if (segments != null) {
                        // The composite is recycled only on success, because every retry rescales
                        // it.
                        composite.recycle()
                        // The alpha-only bitmap, extracted once before the loop, goes into the
                        // mesh with the segments.
                        return Mesh(greyscale, segments)
                    }
                }
            }
        }
    }
}
