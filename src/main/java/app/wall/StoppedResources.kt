/*
 * Holds the listener handles and expiry job of a stopped hub; release removes each handle, so
 * every item must be Removable.
 */
package app.wall

import app.session2.Removable
import kotlinx.coroutines.Job

/** What a listener hub held when it stopped: its listener handles and its scheduled expiry. */
class StoppedResources(val items: List<*>, val task: Job?) {
    /** Removes every listener. */
    fun release() {
        for (item in items) (item as Removable).remove()
    }
}
