package app.background

import android.graphics.Bitmap
import app.session2.Background
import app.session2.BackgroundImageLoader
import app.session2.ManagedBackend
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The disk cache of event backgrounds and logos, filled from the backend's storage. */
class BackgroundLoader(val backend: ManagedBackend, val directory: File) {
    /** The image of [background] for the event [key]: null for a non-image background, a failure when unavailable. */
    @JvmName("load")
    suspend fun load(key: String, background: Background, fetchRemote: Boolean = true): Result<Bitmap?> =
        withContext(Dispatchers.IO) { BackgroundImageLoader(background, key, this@BackgroundLoader, fetchRemote)() }
}
