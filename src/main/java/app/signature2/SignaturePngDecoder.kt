/*
 * Checks that a Base64 payload is a small square PNG and returns its decoded bytes, or null on any
 * failure.
 */
package app.signature2

import java.nio.ByteBuffer
import java.util.Base64

object SignaturePngDecoder {
    private const val MaxHeaderEncodedLength = 98_305
    private const val MaxDimension = 256

    @JvmField
    val PngHeader = byteArrayOf(
        0x89.toByte(), 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a, 0x00, 0x00, 0x00, 0x0d, 0x49, 0x48, 0x44, 0x52,
    )

    @JvmStatic
    fun decodePng(payload: String): ByteArray? {
        // 44 characters without padding decode to exactly 33 bytes, the minimum the size check
        // below accepts.
        if (payload.length !in 44..<MaxHeaderEncodedLength || payload.length % 4 != 0) return null
        val bytes = try {
            Base64.getDecoder().decode(payload)
        } catch (e: IllegalArgumentException) {
            return null
        }
        if (bytes.size < PngHeader.size + 17) return null
        if (!PngHeader.indices.all { bytes[it] == PngHeader[it] }) return null
        // IHDR width and height directly follow the signature and chunk header
        val header = ByteBuffer.wrap(bytes, PngHeader.size, 8)
        // ByteBuffer reads big-endian by default. For example, 256 by 256 passes, while 256 by 128
        // returns null.
        val width = header.int
        val height = header.int
        if (width !in 1..MaxDimension || width != height) return null
        return bytes
    }
}
