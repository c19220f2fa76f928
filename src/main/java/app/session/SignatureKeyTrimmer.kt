/*
 * Applies a session to a preferences store that keeps session ids in string-set entries, along
 * with a count entry and a current-session entry, or hands a removal on to a TvSessionController.
 * Kind 0 either moves the already-current session into the set named by key, or records a new
 * current session. To record one, it removes the id from any set holding it, evicts the
 * lexicographically smallest id across all sets when the count would reach 30, adds the id to
 * key's set and updates the count and current session. Kind 1 wraps the removal in a
 * SessionRemoveContinuation passed to withCurrentEpoch.
 */
package app.session

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import app.session2.PendingBatch
import app.session2.SessionRemoveContinuation
import app.session2.TvSessionController
import storage.PreferenceAccess

// kind selects which operation invoke performs
class SignatureKeyTrimmer private constructor(
    val kind: Int,
    val sessionId: String,
    val target: Any,
    val key: Any?,
) : (Any?) -> Any? {

    /**
     * The EvalResult argument is not kept; target holds the set-key name that the current session
     * must not already sit under, and key is the set it moves into.
     */
    constructor(evalResult: EvalResult, sessionId: String, target: String, key: Preferences.Key<Set<String>>) :
        this(0, sessionId, target, key)

    /**
     * Kind 1 stores the controller as target and passes key on unchanged to the continuation.
     */
    constructor(c: TvSessionController, sessionId: String, key: Any?) :
        this(1, sessionId, c, key)

    override fun invoke(p0: Any?): Any? {
        when (kind) {
            0 -> {
                val prefs = p0 as MutablePreferences
                // A missing current-session entry reads as an empty string through getOrDefault.
                val oldSessionId = PreferenceAccess.getOrDefault(prefs, EvalResult.CURRENT_SESSION_KEY, "") as String
                if (oldSessionId == sessionId) {
                    val entry = EvalResult.findSetKey(prefs, sessionId)
                    // A current session with no set entry, or one already under target, leaves the
                    // preferences unchanged.
                    if (entry != null && entry.name != target) {
                        // Move the session from its old set into the given one
                        EvalResult.removeSession(prefs, sessionId)
                        @Suppress("UNCHECKED_CAST")
                        val sizeKey = key as Preferences.Key<Set<String>>
                        // The stored set is copied into a new HashSet before adding, so the value
                        // written is a fresh set rather than the one read.
                        val currentSet = PreferenceAccess.getOrDefault(prefs, sizeKey, HashSet<String>()) as MutableSet<String>
                        val newSet = HashSet<String>(currentSet)
                        newSet.add(sessionId)
                        prefs.set(sizeKey, newSet)
                    }
                } else {
                    val countKey = EvalResult.COUNT_KEY
                    var count = PreferenceAccess.getOrDefault(prefs, countKey, 0L) as Long
                    // An id that a set already holds moves into the given set and is not counted
                    // again.
                    val stored = EvalResult.findSetKey(prefs, sessionId) != null
                    // Removing first means the later add places the id only in key's set.
                    if (stored) EvalResult.removeSession(prefs, sessionId)
                    // When adding a new id would make the count 30, one id is evicted first. With
                    // count 29, eviction gives 28, then 29 is stored, so the count stays at 29.
                    if (!stored && count + 1 == 30L) {
                        count = PreferenceAccess.getOrDefault(prefs, countKey, 0L) as Long
                        // Find the smallest id across all set entries
                        var oldestTs: String? = null
                        var oldestId = ""
                        var oldestSetKey = ""
                        var oldestSet: Set<String> = HashSet<String>()
                        val allPrefs = prefs.asMap()
                        for ((k, v) in allPrefs) {
                            // Only entries whose value is a Set are scanned, so the count and
                            // current-session entries are skipped.
                            if (v is Set<*>) {
                                @Suppress("UNCHECKED_CAST")
                                val ids = v as Set<String>
                                for (id in ids) {
                                    // Ids are compared with String.compareTo, so for ids "a9" and
                                    // "b1" the id "a9" is evicted, whichever set holds it.
                                    if (oldestTs == null || oldestTs.compareTo(id) > 0) {
                                        oldestTs = id
                                        oldestId = id
                                        oldestSetKey = k.name
                                        oldestSet = ids
                                    }
                                }
                            }
                        }
                        // delete from that set
                        val sizeKey = stringSetPreferencesKey(oldestSetKey)
                        val newSet = HashSet<String>(oldestSet)
                        newSet.remove(oldestId)
                        prefs.set(sizeKey, newSet)
                        count -= 1
                        prefs.set(countKey, count)
                    }
                    // Now add to the given set
                    @Suppress("UNCHECKED_CAST")
                    val sizeKey = key as Preferences.Key<Set<String>>
                    val currentSet = PreferenceAccess.getOrDefault(prefs, sizeKey, HashSet<String>()) as MutableSet<String>
                    val newSet = HashSet<String>(currentSet)
                    newSet.add(sessionId)
                    prefs.set(sizeKey, newSet)
                    // Increment count for a new id
                    prefs.set(countKey, if (stored) count else count + 1)
                    // Record this session
                    prefs.set(EvalResult.CURRENT_SESSION_KEY, sessionId)
                }
                return null
            }
            else -> {
                // The argument must be a PendingBatch; the continuation's last argument is passed
                // as null, and the branch returns Unit.
                val batch = p0 as PendingBatch
                val controller = target as TvSessionController
                controller.withCurrentEpoch(SessionRemoveContinuation(controller, sessionId, key, batch, null))
                return Unit
            }
        }
    }
}
