/*
 * Shows the given sessions as a tappable list and reports the chosen device's id. The caller
 * decides what removal means.
 */
package com.torlavio.tv.Utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import org.json.JSONArray

/** The active-sessions dialog: one row per device; choosing one hands its id to [onRemove]. */
object DispositivosDialogHelper {
    @JvmStatic
    fun mostrar(context: Context, sessions: JSONArray, onRemove: (String) -> Unit) {
        val devices = (0 until sessions.length()).map { sessions.getJSONObject(it) }
        // Rows and devices share one order, so the tapped position picks the device back. A device
        // without "modelo" shows its "id".
        AlertDialog.Builder(context)
            .setTitle("Sesiones activas: elige un dispositivo para eliminar")
            .setItems(devices.map { it.optString("modelo", it.optString("id")) }.toTypedArray()) { _, which ->
                onRemove(devices[which].optString("id"))
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }
}
