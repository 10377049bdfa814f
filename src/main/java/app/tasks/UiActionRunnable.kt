/*
 * Runs one UI action chosen by kind. The actions are refreshing search results, handing list focus
 * to helper functions of the card and channel adapters, showing error toasts for login, session
 * and device requests, opening a tab for a still-focused view, or moving focus to a list's first
 * row. Toasts embed the exception's message in their text, and a null message prints as "null".
 * Kinds not listed, such as 25, do nothing.
 */
package app.tasks

import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import callbacks.VolleyResponseSource
import com.torlavio.tv.AdapterBuscador.BuscarActivity
import com.torlavio.tv.AdapterBuscador.FocusScaleListener
import com.torlavio.tv.AnimeCardAdapter
import com.torlavio.tv.ChannelAdapter
import com.torlavio.tv.DeportesEventAdapter
import com.torlavio.tv.Login
import com.torlavio.tv.LoginCallback
import com.torlavio.tv.MainActivity
import com.torlavio.tv.MovieCardAdapter
import com.torlavio.tv.SerieCardAdapter
import com.torlavio.tv.SettingsActivity
import java.io.IOException
import java.util.ArrayList

/**
 * kind picks the action; primary and secondary are cast per branch, so a wrong pairing throws
 * ClassCastException on the UI thread. (Kinds 0-11 of this merged class were library code and are
 * gone; the list loader's error kinds are ListErrorRunnable, the track rows' kind is TrackRowsRunnable.)
 */
class UiActionRunnable(
    val kind: Int,
    val primary: Any?,
    val secondary: Any?,
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            12 -> {
                val activity = primary as BuscarActivity
                // The list is replaced only while the activity is alive, so results that arrive
                // after it finishes are dropped.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val results = activity.results
                    results.clear()
                    // The cast is unchecked, so the element types of the incoming list are not
                    // verified here.
                    results.addAll(secondary as ArrayList<Nothing>)
                    activity.adapter.notifyDataSetChanged()
                }
            }
            13 -> AnimeCardAdapter.focusAndShowDescription(primary as RecyclerView, secondary as AnimeCardAdapter)
            14 -> ChannelAdapter.focusFirstItem(primary as RecyclerView, secondary as ChannelAdapter)
            15 -> DeportesEventAdapter.EventViewHolder.focusFirstItem(
                primary as RecyclerView,
                secondary as DeportesEventAdapter
            )

            17 -> {
                val login = primary as LoginCallback
                val activity = login.login

                // Both login failure kinds switch loading off before the toast: 17 for a parse
                // error, 16 for an IOException.
                Login.setLoadingState(activity, false)
                Toast.makeText(activity, "Error al procesar la respuesta: ${(secondary as Exception).message}", Toast.LENGTH_SHORT).show()
            }

            16 -> {
                val login = primary as LoginCallback
                val activity = login.login

                Login.setLoadingState(activity, false)
                Toast.makeText(activity, "Error de conexión: ${(secondary as IOException).message}", Toast.LENGTH_SHORT).show()
            }

            18 -> {
                // Kinds 18 and 19 reach the Login activity through the response source's owner,
                // which must be a Login or the cast throws.
                val activity = (primary as VolleyResponseSource).owner as Login
                Toast.makeText(activity, "Error parseando sesiones activas: ${(secondary as Exception).message}", Toast.LENGTH_SHORT).show()
            }

            19 -> {
                val activity = (primary as VolleyResponseSource).owner as Login
                Toast.makeText(activity, "Error obteniendo sesiones activas: ${(secondary as IOException).message}", Toast.LENGTH_SHORT).show()
            }

            20 -> {
                val activity = (primary as LoginCallback).login
                Toast.makeText(activity, "Error al eliminar dispositivo: ${(secondary as IOException).message}", Toast.LENGTH_SHORT).show()
            }
            21 -> {
                val activity = primary as MainActivity

                if (!activity.isFinishing && !activity.isDestroyed) {
                    val focusedView = secondary as View

                    // A tab opens only if the view still holds focus when this runs, so moving
                    // focus away beforehand cancels the switch.
                    if (focusedView.isFocused) {
                        activity.showTabFragment(focusedView)
                    }
                }
            }

            22 -> MovieCardAdapter.focusAndShowDescription(primary as RecyclerView, secondary as MovieCardAdapter)
            23 -> SerieCardAdapter.focusAndShowDescription(primary as RecyclerView, secondary as SerieCardAdapter)
            24 -> Toast.makeText(primary as SettingsActivity, "Error parseando sesiones activas: ${(secondary as Exception).message}", Toast.LENGTH_SHORT).show()
            26 -> {
                val recyclerView = primary as RecyclerView
                val firstHolder = recyclerView.findViewHolderForAdapterPosition(0)

                // The button takes focus only when no holder exists at position 0, such as an
                // empty list or one not yet laid out. A holder whose view refuses focus returns
                // false, and false does not trigger the fallback.
                firstHolder?.itemView?.requestFocus()
                    ?: (secondary as Button).requestFocus()
            }
        }
    }
}
