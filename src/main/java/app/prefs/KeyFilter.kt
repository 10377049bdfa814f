/*
 * Accepts a preferences state when the key set is the EmptyKeys instance itself or when some
 * listed name is absent from the state.
 */
package app.prefs

import preferences.PreferencesState

class KeyFilter(
    val keys: Set<String>,
) {
    suspend fun accept(state: PreferencesState): Boolean {
        val names = state.asMap().keys.map { k -> k.name }
        return keys === EmptyKeys || keys.any { k -> k !in names }
    }
}
