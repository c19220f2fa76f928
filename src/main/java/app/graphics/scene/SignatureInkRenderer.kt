/*
 * Caches one ink mesh at a time. Callers poll prepare with the featured record. A changed record
 * starts a build on a shared background thread, and a later call collects the result once the
 * Future is done, so get never waits.
 */
package app.graphics.scene

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import firestore.core.SignatureTextureTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The featured signature of the galaxy: its ink mesh is built off the main thread by
 * SignatureTextureTask, and the paints and matrix that draw it in 3-D.
 */
class SignatureInkRenderer {
    /** The record whose mesh is being built or shown. */
    var input: WallSignatureRecord? = null
    var future: Future<Any?>? = null
    var mesh: SignatureTexture? = null

    /** White texel that the strip's vertex colours tint. */
    val meshTexture: Bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
    val meshPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val facePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    val matrix = Matrix()
    val matrixValues = FloatArray(9)

    /** Starts building [record]'s mesh if it is not the current one; true once the mesh is ready. */
    fun prepare(record: WallSignatureRecord): Boolean {
        // Records are compared with equals. A new record cancels the old build without
        // interrupting it and clears the shown mesh.
        if (input != record) {
            future?.cancel(false)
            input = record
            mesh = null
            future = builder.submit(SignatureTextureTask(1, null, record.draft))
        }
        val pending = future
        if (mesh == null && pending != null && pending.isDone) {
            // A failed or cancelled build yields null. Because future is cleared and input is
            // unchanged, the same record is not built again.
            mesh = runCatching { pending.get() as SignatureTexture? }.getOrNull()
            future = null
        }
        return mesh != null
    }

    private companion object {
        /**
         * A single daemon thread runs builds in submission order and does not keep the process
         * alive.
         */
        val builder: ExecutorService = Executors.newSingleThreadExecutor { task ->
            Thread(task, "galaxy-ink").apply { isDaemon = true }
        }
    }
}
