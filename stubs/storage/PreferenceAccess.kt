// Stand-in for firebase-common's DataStore helper (JavaDataStorageKt.getOrDefault), which the heart-beat
// storage lambda in app.session.SignatureKeyTrimmer calls. No job reaches it.
package storage

import androidx.datastore.preferences.core.Preferences

object PreferenceAccess {
    @JvmStatic
    fun <T> getOrDefault(prefs: Preferences, key: Preferences.Key<T>, defaultValue: T): T = prefs[key] ?: defaultValue
}
