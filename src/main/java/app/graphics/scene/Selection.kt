/*
 * Validates and decodes a picked picture into a Selection whose background is an image filling the
 * wall.
 */
package app.graphics.scene

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.session2.Background

/**
 * A locally chosen wall background: its settings ([background], null to keep the wall's own) and
 * its decoded [image], if any.
 */
data class Selection(val background: Background?, val image: Bitmap?) {
    companion object {
        private const val MAX_BYTES = 5 * 1024 * 1024

        /** Reads a JPEG, PNG or WebP picture of at most 5 MiB; throws for anything else. */
        fun fromImage(resolver: ContentResolver, uri: Uri): Selection {
            // getType can return null for an unknown type; such a uri passes here, and decoding
            // decides.
            val type = resolver.getType(uri)
            require(type == null || type in setOf("image/jpeg", "image/png", "image/webp")) { "Unsupported image type" }
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: error("Image could not be read")
            // 5 MiB is 5,242,880 bytes; a single byte more is rejected.
            require(bytes.size <= MAX_BYTES) { "Image is larger than 5 MiB" }
            // decodeByteArray returns null for bytes that are not a decodable image.
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: error("Image could not be decoded")
            return Selection(Background(kind = "image", fit = "fill"), bitmap)
        }
    }
}
