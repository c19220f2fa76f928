/*
 * Builds a vertical, white, round-cornered panel holding a centered caption, QR image and status
 * line. The QR image starts at 0 × 0, so setPanelSize must run before it takes space. setQrUrl
 * renders a link into a bitmap, and showStatus and showError share the one status line, differing
 * only in color.
 */
package app.wall

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * The square panel a phone scans: a caption, the QR code of a link and a status line. Remote
 * signing shows its join link here, a managed wall its setup and event links.
 */
open class RemoteJoinPanelView(context: Context) : LinearLayout(context) {
    private val caption = TextView(context)
    private val qrView = ImageView(context)
    private val status = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = 12 * resources.displayMetrics.density
        }
        for (text in listOf(caption, status)) {
            text.gravity = Gravity.CENTER
            text.setTextColor(TEXT)
        }
        qrView.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(caption, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Zero size until setPanelSize replaces these layout params.
        addView(qrView, LayoutParams(0, 0))
        addView(status, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Sizes the contents for a panel of [size] × [size] pixels. */
    fun setPanelSize(size: Int) {
        // For example, size 480 gives padding 30, a 300 × 300 QR, caption text of 40 px and status
        // text of 30 px.
        val padding = size / 16
        setPadding(padding, padding, padding, padding)
        qrView.layoutParams = LayoutParams(size * 5 / 8, size * 5 / 8)
        caption.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 12f)
        status.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 16f)
    }

    fun setCaption(text: String) {
        caption.text = text
    }

    fun showStatus(text: String) {
        // Resets the color, since an earlier showError left the line in the error color.
        status.setTextColor(TEXT)
        status.text = text
    }

    fun showError(text: String) {
        status.setTextColor(ERROR)
        status.text = text
    }

    /** Shows the QR code of [url]. */
    fun setQrUrl(url: String) {
        // Always encodes at QR_PIXELS square with a one-module margin; FIT_CENTER then scales the
        // bitmap to the view, so one encoding serves every panel size.
        val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_PIXELS, QR_PIXELS, mapOf(EncodeHintType.MARGIN to 1))
        // Pixel i maps to column i % width and row i / width, in the row-major order createBitmap
        // expects; set modules become black, the rest white.
        val pixels = IntArray(matrix.width * matrix.height) { if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE }
        qrView.setImageBitmap(Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888))
    }

    /** Shows the link of a remote session, ready for phones. */
    fun showJoinUrl(url: String) {
        setQrUrl(url)
        showStatus("Waiting for signatures")
    }

    /** Shows a session's join payload, which is its join link. */
    fun showJoinPayload(payload: String) = showJoinUrl(payload)

    private companion object {
        // Side of the square bitmap the QR is rendered at, in pixels.
        const val QR_PIXELS = 480
        val TEXT = Color.rgb(4, 18, 32)
        val ERROR = Color.rgb(210, 74, 88)
    }
}
