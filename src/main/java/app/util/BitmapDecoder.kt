/*
 * Wraps BitmapFactory.decodeByteArray over the whole array, turning its null result into an
 * IllegalArgumentException through requireNotNull.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Decodes encoded image bytes (PNG, JPEG, WebP); bytes that are no image throw. */
object BitmapDecoder {
    fun decode(bytes: ByteArray): Bitmap =
        requireNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size)) { "Image could not be decoded" }
}
