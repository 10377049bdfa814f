/*
 * Merges a preferences snapshot into a copy of an existing preferences state and returns the
 * result as a new MutablePreferences. Snapshot entries are kept only if their name is listed in
 * the snapshot's names, or all of them when names is null. Entries whose name the state already
 * holds are dropped, so existing state values always win. Set values are copied before insertion
 * and stored under a string-set key.
 */
package app.prefs

import android.support.v4.media.session.PreferenceKeys
import app.storage.PrefsSnapshot
import preferences.MutablePreferences
import preferences.PreferenceKey
import preferences.PreferencesState

object PrefsCopier {
    suspend fun copy(
        prefsSource: PrefsSnapshot,
        stateSource: PreferencesState,
    ): MutablePreferences {
        // Names already present in the state; snapshot entries with any of these names are
        // filtered out below, so the copy never overwrites them.
        val denied = stateSource.asMap().keys.map { k -> k.name }
        val from = prefsSource.prefs
            .all.filterKeys { k -> prefsSource.names?.contains(k) ?: true }
            .mapValues { (_, v) -> if (v is Set<*>) v.toSet() else v }
            .filterKeys { k -> k !in denied }
        val acc = MutablePreferences(
            stateSource
                .asMap()
                .toMutableMap(),
            false,
        )
        // Each remaining value is inserted by runtime type. Values of any type other than Boolean,
        // Float, Int, Long, String or Set fall through to the else branch and are not copied.
        from.forEach { (k, v)
            ->
            when (v) {
                is Boolean -> acc.putValue(PreferenceKey(k), v)
                is Float -> acc.putValue(PreferenceKey(k), v)
                is Int -> acc.putValue(PreferenceKey(k), v)
                is Long -> acc.putValue(PreferenceKey(k), v)
                is String -> acc.putValue(PreferenceKey(k), v)
                is Set<*> -> acc.putValue(PreferenceKeys.stringSetKey(k), v as Set<String>)
                else ->
                    Unit
            }
        }
        return MutablePreferences(acc.asMap().toMutableMap(), true)
    }
}
