/*
 * Deletes a named SharedPreferences store and returns the platform's success flag.
 */
package app.storage

import android.content.Context

object PreferencesUtils {

    @JvmStatic
    fun deletePreferences(context: Context, name: String): Boolean {
        return context.deleteSharedPreferences(name)
    }
}
