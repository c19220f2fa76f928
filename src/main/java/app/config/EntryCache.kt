/*
 * Caches values in an LruCache and builds each missing entry on demand. In mode 0 (capacity 20)
 * the key is a package name: a miss reads the stored row, parses its payload into the repository's
 * config cache, and returns that cache's entry for the package. In mode 1 (capacity 25) the key is
 * SQL text: a miss prepares a statement on the connection's database, and a statement that leaves
 * the cache is closed.
 */
package app.config

import android.util.LruCache
import com.google.android.gms.common.internal.Preconditions as Checks
import app.common.RegistrationState
import androidx.sqlite.SQLiteStatement
import colorStore.DatabaseConnection
import com.google.android.gms.internal.measurement.O2_2
import java.util.LinkedHashMap

/** Cache that loads stored measurement configs (mode 0) or prepared statements (mode 1). */
class EntryCache : LruCache<Any, Any> {
  /**
   * Either 0 or 1, fixed by the constructor; create and entryRemoved branch on it and cast source
   * to match.
   */
  val mode: Int
  val source: Any

  constructor(source: ConfigRepository) : super(20) {
    this.mode = 0
    this.source = source
  }

  constructor(source: DatabaseConnection) : super(25) {
    this.mode = 1
    this.source = source
  }
  override fun create(key: Any?): Any? {
    when (mode) {
      0 -> {
        val packageName = key as String
        Checks.checkNotEmpty(packageName)
        val callbackFuture = source as ConfigRepository
        callbackFuture.checkReady()
        Checks.checkNotEmpty(packageName)
        val database = (callbackFuture.service.database)
        Components.requireInitialized(database)
        val rawEntry: RegistrationState? = database.readConfig(packageName)
        // Returning null caches nothing, so the next get for this package reads the database
        // again.
        if (rawEntry == null) return null
        val logger = (callbackFuture.runtime as AppRuntime).logger
        AppRuntime.requireInitialized(logger)
        logger.verbose.log(packageName, "Populate EES config from database on cache miss. appId")
        // The parsed payload goes into the repository first; the value returned below is read back
        // from configCache, not taken from the parse result.
        callbackFuture.storeConfig(packageName, callbackFuture.parseConfig(packageName, rawEntry.payload as ByteArray))
        val configCache = callbackFuture.configCache
        // Copy the cached entries while holding the cache lock.
        val parsedEntries: LinkedHashMap<Any?, Any?>
        synchronized(configCache.lock) {
          val entries = (configCache.entries.map as LinkedHashMap<*, *>).entries
          parsedEntries = LinkedHashMap(entries.size)
          for (entry in (configCache.entries.map as LinkedHashMap<*, *>).entries) {
            parsedEntries[entry.key] = entry.value
          }
        }
        // Null if configCache holds nothing under packageName after the store, in which case
        // LruCache caches nothing.
        return parsedEntries[packageName] as O2_2?
      }
      else -> {
        val key = key as String
        val openApps = source as DatabaseConnection
        return openApps.database.prepare(key)
      }
    }
  }

  override fun entryRemoved(evicted: Boolean, key: Any?, oldValue: Any?, newValue: Any?) {
    when (mode) {
      1 -> {
        val key = key as String
        // A statement is closed whenever it leaves the cache, whether by eviction, remove or
        // replacement. A caller holding one from an earlier get must not use it once it can be
        // evicted.
        val oldValue = oldValue as SQLiteStatement
        val newValue = newValue as SQLiteStatement?
        oldValue.close()
        super.entryRemoved(evicted, key, oldValue, newValue)
      }

      else -> {
        super.entryRemoved(evicted, key, oldValue, newValue)
      }
    }
  }
}
