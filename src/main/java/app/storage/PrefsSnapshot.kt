/*
 * Pairs a SharedPreferences instance with an optional set of names.
 */
package app.storage

import android.content.SharedPreferences

class PrefsSnapshot(val prefs: SharedPreferences, val names: Set<String>?)
