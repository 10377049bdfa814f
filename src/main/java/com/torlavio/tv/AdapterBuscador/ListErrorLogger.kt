package com.torlavio.tv.AdapterBuscador

import android.util.Log

/**
 * Logs a search list that failed to load: [target] is the list's URL.
 */
class ListErrorLogger(
    val target: Any?,
    val kind: Int
) : (String) -> Unit {
    override fun invoke(s: String) {
        // The target must be a String; the kind is not read here.
        Log.e("BuscarActivity", "Error cargando lista de URL: " + (target as String) + " -> " + s)
    }
}
