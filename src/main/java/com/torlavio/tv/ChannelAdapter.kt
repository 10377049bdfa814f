/*
 * Binds one TV category's channels as logo-and-name cells, each wired with click, focus and key
 * listeners when created. setChannels stores the category's position and name with the channels. A
 * click records that position and the channel's index on TVAdapter and passes the whole list to
 * PlayerData. UP on the first row uses the same position to refocus the matching tab.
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
import com.torlavio.tv.Utils.SinopsisDialog
import com.torlavio.tv.Utils.TextCleaner

/**
 * The grid of one TV category's channels; a channel plays with its category's list around it.
 */
class ChannelAdapter : RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder>() {

    var channels: List<Channel> = emptyList()
    var categoryPosition = 0
    var categoryName = ""

    /**
     * Replaces the whole list and rebinds. The position must match the category tab, since clicks
     * and UP use it.
     */
    fun setChannels(channels: List<Channel>, categoryPosition: Int, categoryName: String) {
        this.channels = channels
        this.categoryPosition = categoryPosition
        this.categoryName = categoryName
        notifyDataSetChanged()
    }

    class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivLogo: ImageView = itemView.findViewById(R.id.icon)
        val tvName: TextView = itemView.findViewById(R.id.title)

        fun bind(channel: Channel) {
            tvName.text = TextCleaner.sanitize(channel.name)
            // Logo from ico, else iconpng. When both are empty the card background shows.
            GridCells.loadImage(ivLogo, channel.ico.ifEmpty { channel.iconpng })
        }

        companion object {
            @JvmStatic
            fun onClick(holder: ChannelViewHolder, adapter: ChannelAdapter, target: View, v: View) {
                // Skips clicks while the cell has no bound position, or when the list has shrunk
                // since it was bound.
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION || position >= adapter.channels.size) return
                // Recorded before launch so TVAdapter keeps the category and channel just played.
                TVAdapter.lastSelectedCategory = adapter.categoryPosition
                TVAdapter.lastSelectedChannel = position
                // The player gets the whole category, with position marking the chosen channel.
                PlayerData.setChannels(adapter.channels)
                SinopsisDialog.launchPlayer(target.context, adapter.channels[position], position, false)
            }

            @JvmStatic
            fun handleFocus(holder: ChannelViewHolder, view: View, hasFocus: Boolean) =
                GridCells.focus(view, holder.tvName, hasFocus, 1.08f)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val holder = ChannelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false))
        // Needed so the D-pad can land on the cell.
        holder.itemView.isFocusable = true
        holder.itemView.setOnClickListener(DispatchingClickListener(holder, this, holder.itemView, 2))
        holder.itemView.onFocusChangeListener = ChannelFocusListener(holder, 1)
        holder.itemView.setOnKeyListener(ChannelKeyListener(1, holder, this))
        return holder
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) = holder.bind(channels[position])

    override fun getItemCount() = channels.size

    companion object {
        /**
         * LEFT on the first column goes back to the navigation row, UP on the first row to the
         * category tabs; OK plays the channel.
         */
        @JvmStatic
        fun onKey(holder: ChannelViewHolder, adapter: ChannelAdapter, view: View, keyCode: Int, event: KeyEvent): Boolean =
            GridCells.onKey(holder.bindingAdapterPosition, view, keyCode, event) {
                // Focuses this category's tab if its view is laid out, else the strip itself. With
                // no strip found nothing moves, but the key is still consumed.
                GridCells.tabStrip(view)?.let { tabs ->
                    (tabs.findViewHolderForAdapterPosition(adapter.categoryPosition)?.itemView ?: tabs).requestFocus()
                }
            }

        @JvmStatic
        fun focusFirstItem(recyclerView: RecyclerView, adapter: ChannelAdapter) =
            GridCells.focusFirst(recyclerView, adapter.itemCount)
    }
}
