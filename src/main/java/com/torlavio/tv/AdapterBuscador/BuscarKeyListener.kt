package com.torlavio.tv.AdapterBuscador

import android.view.KeyEvent
import android.view.View

// ── Navegación D-pad entre la cabecera, el campo de búsqueda y los resultados ─────
class BuscarKeyListener(
    private val activity: BuscarActivity,
    private val direction: Int   // 0 = baja al campo de búsqueda; otro valor = teclas del campo de búsqueda
) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        when (direction) {
            // Header keys: DOWN or RIGHT moves focus into the search field and consumes the key.
            0 -> {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    activity.etBusqueda.requestFocus()
                    return true
                }
            }
            else -> { // etBusqueda
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // DOWN goes to the results only when some are shown; otherwise it returns
                    // false so default handling runs.
                    if (activity.recyclerResultados.childCount > 0) {
                        val rv = activity.recyclerResultados
                        val firstVh = rv.findViewHolderForAdapterPosition(0)
                        if (firstVh != null) firstVh.itemView.requestFocus()
                        else activity.recyclerResultados.getChildAt(0)?.requestFocus()
                        return true
                    }
                    return false
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    activity.btnBack.requestFocus()
                    return true
                }
                // DPAD_RIGHT dentro del EditText: se deja pasar normal
            }
        }
        // Unhandled keys fall through, so the EditText keeps normal cursor movement.
        return false
    }
}
