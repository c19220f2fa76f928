/*
 * Loads a background by key from the managed store, which must already be set or this throws.
 */
package app.wall.handlers

import app.session2.Background
import com.quatetix.wall.MainActivity

class LoadBackgroundAction(
    private val activity: MainActivity
) {
    suspend operator fun invoke(key: String, appearance: Background) =
        activity.managedBackgroundStore!!.load(key, appearance, true)
}
