package com.torlavio.tv.AdapterBuscador

import android.util.Log

/**
 * Logs a search list that failed to load: [target] is the list's URL. (Kinds 1-3 and the default of
 * this merged function only forwarded into kotlinx.coroutines' and Play services' internals and are
 * gone.)
 */
class DispatchFunction(
    val target: Any?,
    val kind: Int
) : (String) -> Unit {
    override fun invoke(s: String) {
        Log.e("BuscarActivity", "Error cargando lista de URL: " + (target as String) + " -> " + s)
    }
}
