/*
 * Loads an image background as a Bitmap, first from a disk cache file named by the SHA-256 of key
 * and asset id, then by remote download if fetchRemote allows it. invoke wraps loadImage so that
 * cancellation propagates, out-of-memory becomes an IllegalArgumentException failure, and other
 * exceptions become failures. Downloaded bytes are written to the cache after older files are
 * evicted to keep it within 5,242,880 bytes.
 */
package app.session2

import android.graphics.Bitmap
import app.background.BackgroundLoader
import app.util.BitmapDecoder
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException

class BackgroundImageLoader(
    private val request: Background,
    private val key: String,
    private val cache: BackgroundLoader,
    private val fetchRemote: Boolean,
) {
    /**
     * Cancellation is rethrown so that coroutine cancellation is not turned into a Result failure.
     */
    suspend operator fun invoke(): Result<Bitmap?> = try {
        loadImage()
    } catch (error: CancellationException) {
        throw error
    } catch (error: OutOfMemoryError) {
        Result.failure(IllegalArgumentException("Background exceeds available memory", error))
    } catch (error: Exception) {
        Result.failure(error)
    }

    private suspend fun loadImage(): Result<Bitmap?> {
        // Backgrounds that are not images succeed with a null bitmap and never touch the cache.
        if (request.kind != "image") return Result.success(null)
        val assetId = requireNotNull(request.assetId)
        val identifier = Regex("[A-Za-z0-9_-]{1,128}")
        // Both values must be 1 to 128 letters, digits, underscores or hyphens; otherwise require
        // throws and invoke returns a failure.
        require(key.matches(identifier) && assetId.matches(identifier))
        cache.directory.mkdirs()
        val digest = MessageDigest.getInstance("SHA-256").digest("$key:$assetId".toByteArray())
        // The 32-byte digest becomes a 64-character hex name, so the file name never contains the
        // raw key or asset id.
        val file = File(cache.directory, digest.joinToString(separator = "") { "%02x".format(it) })
        if (file.exists()) {
            try {
                val size = file.length()
                // Files that are empty, larger than 5,242,880 bytes, or fail to decode are deleted
                // and treated as a cache miss.
                require(size in 1..5_242_880L)
                return Result.success(BitmapDecoder.decode(file.readBytes()))
            } catch (ignored: Exception) {
                file.delete()
            }
        }
        if (!fetchRemote) throw IllegalStateException("Background image unavailable in local cache")
        val bytes = (cache.backend as ManagedBackend).downloadBackgroundAsset(key, assetId)
        val bitmap = BitmapDecoder.decode(bytes)
        // Any error while evicting or writing is swallowed, and the decoded bitmap is still
        // returned.
        runCatching {
            // Files are sorted oldest first, with ties broken by name, so eviction order is
            // deterministic.
            val files = cache.directory.listFiles().orEmpty().filter(File::isFile).sortedWith(
                compareBy(File::lastModified).thenBy(File::getName),
            )
            // Evict cached files in order until the new image fits the cache budget.
            var total = files.sumOf(File::length)
            for (candidate in files) {
                // For example, with 4,000,000 bytes cached and a 2,000,000-byte download, oldest
                // files go until the total is at most 3,242,880; the total drops only when a
                // delete succeeds.
                if (bytes.size + total <= 5_242_880L) break
                val size = candidate.length()
                if (candidate.delete()) total -= size
            }
            // Writing to a .tmp file and then renaming it means the final name only appears with
            // the full contents.
            val temporary = File(cache.directory, "${file.name}.tmp")
            temporary.writeBytes(bytes)
            check(temporary.renameTo(file))
        }
        return Result.success(bitmap)
    }
}
