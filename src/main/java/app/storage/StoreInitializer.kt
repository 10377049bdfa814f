/*
 * Builds a store lazily, with kind choosing between a private SharedPreferences and a DataStore
 * file path.
 */
package app.storage

import android.content.Context
import datastore.DataStoreName
import kotlin.jvm.internal.Lambda
import java.io.File

class StoreInitializer(
    val kind: Int,
    val context: Context,
    val arg: Any,
) : Lambda<Any>(0), () -> Any {
    /**
     * Any kind other than 0 takes the file branch; an arg of the wrong type for its branch throws
     * ClassCastException.
     */
    override fun invoke(): Any = when (kind) {
        0 -> context.getSharedPreferences(arg as String, Context.MODE_PRIVATE)
        else -> File(context.applicationContext.filesDir, "datastore/${(arg as DataStoreName).name}.preferences_pb")
    }
}
