/*
 * Copies a picked image into a single file under the app's files directory, re-encoded as PNG, and
 * reads it back as a bitmap; each save replaces the file.
 */
package app.graphics.scene

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File

/** One picked image of this display, kept in the app's files under [name] across restarts. */
class ImageFileStore(context: Context, name: String) {
    private val resolver = context.contentResolver
    private val file = File(context.filesDir, name)

    /** Reads a picked JPEG, PNG or WebP of at most 5 MiB and keeps it; anything else throws. */
    fun loadImage(uri: Uri): Bitmap {
        val image = checkNotNull(Selection.fromImage(resolver, uri).image)
        // PNG is lossless, so quality 100 changes nothing; JPEG and WebP input is also stored as
        // PNG.
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return image
    }

    /** The kept image, or null when none is kept. */
    fun load(): Bitmap? = if (file.exists()) file.inputStream().use { BitmapFactory.decodeStream(it) } else null

    fun remove() {
        file.delete()
    }
}
