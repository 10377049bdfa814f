package com.torlavio.tv

import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torlavio.tv.AdapterBuscador.DispatchingClickListener
import com.torlavio.tv.AdapterBuscador.DispatchingKeyListener
import com.torlavio.tv.AdapterBuscador.FocusScaleListener
import com.torlavio.tv.Utils.SinopsisDialog
import com.torlavio.tv.Utils.TextCleaner

/**
 * A grid of sports events: the two teams' logos and the event's name; an event plays live with its
 * league's list around it.
 */
class DeportesEventAdapter : RecyclerView.Adapter<DeportesEventAdapter.EventViewHolder>() {

    var items: List<Channel> = emptyList()

    fun setItems(items: List<Channel>) {
        this.items = items
        notifyDataSetChanged()
    }

    class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivTeamA: ImageView = itemView.findViewById(R.id.iv_team_a)
        val ivTeamB: ImageView = itemView.findViewById(R.id.iv_team_b)
        val tvName: TextView = itemView.findViewById(R.id.tv_event_name)

        fun bind(event: Channel) {
            tvName.text = TextCleaner.sanitize(event.name)
            listOf(ivTeamA to event.teamA_logo.ifEmpty { event.ico }, ivTeamB to event.teamB_logo).forEach { (view, logo) ->
                if (logo.isNotEmpty()) Glide.with(itemView.context).load(logo).placeholder(R.drawable.card_view_bg).into(view)
                else view.setImageResource(R.drawable.card_view_bg)
            }
        }

        companion object {
            @JvmStatic
            fun onItemClicked(holder: EventViewHolder, adapter: DeportesEventAdapter, target: View, v: View) {
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION || position >= adapter.items.size) return
                PlayerData.setChannels(adapter.items)
                SinopsisDialog.launchPlayer(target.context, adapter.items[position], position, false)
            }

            @JvmStatic
            fun onFocusChanged(holder: EventViewHolder, adapter: DeportesEventAdapter, v: View, hasFocus: Boolean) {
                v.isSelected = hasFocus
                FocusScaleListener.scaleTo(v, if (hasFocus) 1.06f else 1f, if (hasFocus) 1.06f else 1f, if (hasFocus) 6f else 0f)
                    .setDuration(120L).start()
                holder.tvName.setTextColor(if (hasFocus) Color.parseColor("#00E676") else Color.WHITE)
            }

            /** LEFT on the first column goes back to the navigation row, UP on the first row to the leagues. */
            @JvmStatic
            fun onItemKey(holder: EventViewHolder, adapter: DeportesEventAdapter, target: View, view: View, keyCode: Int, event: KeyEvent): Boolean {
                if (event.action != KeyEvent.ACTION_DOWN) return false
                val position = holder.bindingAdapterPosition
                val columns = ((target.parent as? RecyclerView)?.layoutManager as? GridLayoutManager)?.spanCount ?: 1
                return when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> if (position % columns == 0) {
                        (view.context as? MainActivity)?.restoreFocus()
                        true
                    } else false
                    KeyEvent.KEYCODE_DPAD_UP -> if (position < columns) {
                        view.rootView.findViewById<View>(R.id.rvCategories)?.requestFocus()
                        true
                    } else false
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> view.performClick()
                    else -> false
                }
            }

            @JvmStatic
            fun focusFirstItem(recyclerView: RecyclerView, adapter: DeportesEventAdapter) {
                if (adapter.itemCount == 0) return
                recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                    ?: recyclerView.post { recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus() }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val holder = EventViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sports_event, parent, false))
        holder.itemView.isFocusable = true
        holder.itemView.setOnClickListener(DispatchingClickListener(holder, this, holder.itemView, 3))
        holder.itemView.onFocusChangeListener = FocusChangeListener(0, holder, this)
        holder.itemView.setOnKeyListener(DispatchingKeyListener(holder, this, holder.itemView, 1))
        return holder
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount() = items.size
}
