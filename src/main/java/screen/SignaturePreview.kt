package screen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import app.signature.Draft
import app.wall.handlers.DeferredValue
import render.SignatureCardRenderer

/**
 * A saved signature's thumbnail in the settings list. The preview renderer draws it once, on the
 * first draw, and it is fitted into the view keeping its proportions.
 */
class SignaturePreview(context: Context, renderer: SignatureCardRenderer, draft: Draft) : View(context) {
    private val bitmap by lazy(DeferredValue(0, renderer, draft))
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val image = bitmap as Bitmap? ?: return
        val scale = minOf(width / image.width.toFloat(), height / image.height.toFloat())
        val w = image.width * scale
        val h = image.height * scale
        bounds.set((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f)
        canvas.drawBitmap(image, null, bounds, paint)
    }
}
