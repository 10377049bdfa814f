package com.torlavio.tv.Utils

import java.io.IOException
import okhttp3.Response

/**
 * Hands a list-loading failure to the loader's onError on the main thread, as the message that
 * kind picks: 0 a list whose format was not recognised, 27 an empty body or an HTTP error, 28 a
 * failed connection, any other kind the error's own message. (Kind 0 was kind 0 of the merged
 * DispatchRunnable2, the others kinds 27, 28 and the default of the merged UiActionRunnable.)
 */
class ListErrorRunnable(
    val kind: Int,
    val primary: Any?,
    val secondary: Any?,
) : Runnable {

    /**
     * primary is the onError callback in every kind. secondary's type depends on kind, and a
     * mismatched cast throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> (primary as (String) -> Unit).invoke("Formato de lista no reconocido")
            27 -> {
                val cb = primary as (String) -> Unit
                // Only the status code is read here. The body is not touched.
                val code = secondary as Response
                val msg = "Respuesta vacía o error HTTP ${code.code} del servidor"
                cb(msg)
            }
            28 -> {
                val cb = primary as (String) -> Unit
                val e = secondary as IOException
                // Falls back to a generic text when the exception has no message.
                val msg = e.message ?: "Error de conexión"
                cb(msg)
            }
            else -> {
                val cb = primary as (String) -> Unit
                val e = secondary as Throwable
                val msg = e.message ?: "Error al procesar la lista"
                cb(msg)
            }
        }
    }
}
