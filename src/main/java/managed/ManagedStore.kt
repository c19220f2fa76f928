/*
 * Persists the managed-event cache in one private preferences file as two JSON strings, the cache
 * and its draw displays kept apart. Loading rebuilds the cache with the saved displays, and saving
 * hands the write to SaveCacheAction on the IO dispatcher.
 */
package managed

import android.content.Context
import android.content.SharedPreferences
import app.session2.DrawDisplay
import app.session2.ManagedCache
import app.session2.SaveCacheAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** Keeps the managed-event cache across restarts: "cache" and "draw-cache-v1" in private preferences. */
class ManagedStore(context: Context) {
    @JvmField
    val preferences: SharedPreferences = context.getSharedPreferences("managed-events", Context.MODE_PRIVATE)

    /** The saved cache with its draw displays, or null when none was saved. */
    suspend fun loadState(): ManagedCache? = withContext(Dispatchers.IO) {
        // A missing cache gives null even when draw displays were saved.
        val cache = preferences.getString("cache", null) ?: return@withContext null
        // Missing draw displays become an empty map, while a malformed JSON string makes the
        // decode throw out of loadState.
        val draws = preferences.getString("draw-cache-v1", null)
            ?.let { Json.decodeFromString(MapSerializer(String.serializer(), DrawDisplay.serializer()), it) }
        Json.decodeFromString(ManagedCache.serializer(), cache).copy(drawDisplays = draws.orEmpty())
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun save(cache: ManagedCache) {
        withContext(Dispatchers.IO, SaveCacheAction(this, cache, null) as suspend CoroutineScope.() -> Unit)
    }
}
