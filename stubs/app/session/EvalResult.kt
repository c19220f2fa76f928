// Stand-in for firebase-common's heart-beat storage (its DataStore edits are merged into
// app.session.SignatureDao kind 0 and SignatureKeyTrimmer kind 0). Only the members those kinds call; no job
// reaches it.
package app.session

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

class EvalResult {
    companion object {
        val CURRENT_SESSION_KEY = stringPreferencesKey("last-used-date")
        val COUNT_KEY = longPreferencesKey("fire-count")

        /** The key of the string set that holds [sessionId], or null. */
        fun findSetKey(prefs: MutablePreferences, sessionId: String): Preferences.Key<*>? =
            prefs.asMap().entries.firstOrNull { (_, value) -> value is Set<*> && sessionId in value }?.key

        /** Takes the id out of every string set held in the preferences. */
        fun removeSession(prefs: MutablePreferences, sessionId: String) {
            for ((key, value) in prefs.asMap()) {
                if (value is Set<*> && sessionId in value) {
                    @Suppress("UNCHECKED_CAST")
                    prefs[key as androidx.datastore.preferences.core.Preferences.Key<Set<String>>] =
                        (value as Set<String>) - sessionId
                }
            }
        }
    }
}
