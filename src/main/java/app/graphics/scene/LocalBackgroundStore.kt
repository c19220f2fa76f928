/*
 * The image file is written before the "image" kind is recorded. load trusts the kind: "solid"
 * reads the colour, "image" reads the file, and anything else, or nothing, means no local
 * override.
 */
package app.graphics.scene

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import app.session2.Background

/**
 * This display's own wall background, kept across restarts: its kind ("solid" or "image") and
 * colour in [prefs], a picked image in [fileStore]. Nothing kept means the wall's own background.
 */
class LocalBackgroundStore(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("local-background", Context.MODE_PRIVATE)
    val fileStore = ImageFileStore(context, "wall-background")

    /** Keeps a picked image as the background. */
    fun loadBackground(uri: Uri): Selection {
        val image = fileStore.loadImage(uri)
        // commit writes synchronously and returns false on failure, which check turns into an
        // IllegalStateException after the image file has already been saved.
        check(prefs.edit().putString("kind", "image").commit())
        return Selection(IMAGE, image)
    }

    /** The kept background, or null for the wall's own. */
    fun load(): Selection? = when (prefs.getString("kind", null)) {
        "solid" -> Selection(Background("solid", prefs.getString("color", null) ?: "#000000"), null)
        "image" -> fileStore.load()?.let { Selection(IMAGE, it) }
        else -> null
    }

    private companion object {
        /**
         * Both a kept image and a freshly loaded one are described as kind image with fit fill.
         */
        val IMAGE = Background(kind = "image", fit = "fill")
    }
}
