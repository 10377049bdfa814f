/*
 * Binds a league's events as cells with two team logos and a name, and wires click, focus and key
 * listeners when each holder is created. The items come from ItemGridAdapter, whose setter
 * rebinds. A click hands the league's full list to PlayerData and launches the chosen event.
 */
package com.torlavio.tv

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlavio.tv.AdapterBuscador.DispatchingClickListener
import com.torlavio.tv.AdapterBuscador.DispatchingKeyListener
import com.torlavio.tv.Utils.SinopsisDialog
import com.torlavio.tv.Utils.TextCleaner

/**
 * A grid of sports events: the two teams' logos and the event's name; an event plays live with its
 * league's list around it.
 */
class DeportesEventAdapter : ItemGridAdapter<DeportesEventAdapter.EventViewHolder>() {

    class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivTeamA: ImageView = itemView.findViewById(R.id.iv_team_a)
        val ivTeamB: ImageView = itemView.findViewById(R.id.iv_team_b)
        val tvName: TextView = itemView.findViewById(R.id.tv_event_name)

        fun bind(event: Channel) {
            tvName.text = TextCleaner.sanitize(event.name)
            // Team A falls back to the event's ico. Team B has no fallback, so an empty logo shows
            // the card background.
            GridCells.loadImage(ivTeamA, event.teamA_logo.ifEmpty { event.ico })
            GridCells.loadImage(ivTeamB, event.teamB_logo)
        }

        companion object {
            @JvmStatic
            fun onItemClicked(holder: EventViewHolder, adapter: DeportesEventAdapter, target: View, v: View) {
                val position = holder.bindingAdapterPosition
                // Ignores clicks on a cell with no bound position or past the current list's end.
                if (position == RecyclerView.NO_POSITION || position >= adapter.items.size) return
                // The player gets the whole league, with position marking the event.
                PlayerData.setChannels(adapter.items)
                SinopsisDialog.launchPlayer(target.context, adapter.items[position], position, false)
            }

            @JvmStatic
            fun onFocusChanged(holder: EventViewHolder, adapter: DeportesEventAdapter, v: View, hasFocus: Boolean) =
                GridCells.focus(v, holder.tvName, hasFocus, 1.06f)

            /** LEFT on the first column goes back to the navigation row, UP on the first row to the leagues. */
            @JvmStatic
            fun onItemKey(holder: EventViewHolder, adapter: DeportesEventAdapter, target: View, view: View, keyCode: Int, event: KeyEvent): Boolean =
                GridCells.onKey(holder.bindingAdapterPosition, view, keyCode, event) {
                    // Unlike channels, UP focuses the league strip itself, not a particular
                    // league's tab.
                    GridCells.tabStrip(view)?.requestFocus()
                }

            @JvmStatic
            fun focusFirstItem(recyclerView: RecyclerView, adapter: DeportesEventAdapter) =
                GridCells.focusFirst(recyclerView, adapter.itemCount)
        }
    }

    /**
     * Listeners are set once per holder; the click handler reads the position at click time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val holder = EventViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sports_event, parent, false))
        holder.itemView.isFocusable = true
        holder.itemView.setOnClickListener(DispatchingClickListener(holder, this, holder.itemView, 3))
        holder.itemView.onFocusChangeListener = FocusChangeListener(0, holder, this)
        holder.itemView.setOnKeyListener(DispatchingKeyListener(holder, this, holder.itemView, 1))
        return holder
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) = holder.bind(items[position])
}
