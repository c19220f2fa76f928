/*
 * Persists the colour string from the pair at index to the local background preferences and
 * returns it as a selection with no image.
 */
package app.wall.handlers

import app.session2.Background
import app.graphics.scene.Selection as LocalWallBackground
import com.quatetix.wall.MainActivity

class SolidColorSaveAction(
    val activity: MainActivity,
    val colors: List<Pair<String, String>>,
    val index: Int,
) : () -> LocalWallBackground {
    override fun invoke(): LocalWallBackground {
        val store = activity.localBackgroundStore
        val color = colors[index].second
        // commit writes synchronously and returns false on failure, which check turns into an
        // IllegalStateException.
        val committed = store.prefs.edit().putString("kind", "solid").putString("color", color).commit()
        check(committed)
        return LocalWallBackground(Background("solid", color), null)
    }
}
