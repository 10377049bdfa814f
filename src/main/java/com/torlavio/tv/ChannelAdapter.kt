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
import com.torlavio.tv.AdapterBuscador.FocusScaleListener
import com.torlavio.tv.Utils.SinopsisDialog
import com.torlavio.tv.Utils.TextCleaner

/**
 * The grid of one TV category's channels; a channel plays with its category's list around it.
 */
class ChannelAdapter : RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder>() {

    var channels: List<Channel> = emptyList()
    var categoryPosition = 0
    var categoryName = ""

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
            val logo = channel.ico.ifEmpty { channel.iconpng }
            if (logo.isNotEmpty()) Glide.with(itemView.context).load(logo).placeholder(R.drawable.card_view_bg).into(ivLogo)
            else ivLogo.setImageResource(R.drawable.card_view_bg)
        }

        companion object {
            @JvmStatic
            fun onClick(holder: ChannelViewHolder, adapter: ChannelAdapter, target: View, v: View) {
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION || position >= adapter.channels.size) return
                TVAdapter.lastSelectedCategory = adapter.categoryPosition
                TVAdapter.lastSelectedChannel = position
                PlayerData.setChannels(adapter.channels)
                SinopsisDialog.launchPlayer(target.context, adapter.channels[position], position, false)
            }

            @JvmStatic
            fun handleFocus(holder: ChannelViewHolder, view: View, hasFocus: Boolean) {
                view.isSelected = hasFocus
                FocusScaleListener.scaleTo(view, if (hasFocus) 1.08f else 1f, if (hasFocus) 1.08f else 1f, if (hasFocus) 6f else 0f)
                    .setDuration(120L).start()
                holder.tvName.setTextColor(if (hasFocus) Color.parseColor("#00E676") else Color.WHITE)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val holder = ChannelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false))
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
        fun onKey(holder: ChannelViewHolder, adapter: ChannelAdapter, view: View, keyCode: Int, event: KeyEvent): Boolean {
            if (event.action != KeyEvent.ACTION_DOWN) return false
            val position = holder.bindingAdapterPosition
            val columns = ((view.parent as? RecyclerView)?.layoutManager as? GridLayoutManager)?.spanCount ?: 1
            return when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> if (position % columns == 0) {
                    (view.context as? MainActivity)?.restoreFocus()
                    true
                } else false
                KeyEvent.KEYCODE_DPAD_UP -> if (position < columns) {
                    view.rootView.findViewById<RecyclerView>(R.id.subCategoryRecyclerView)?.let { tabs ->
                        (tabs.findViewHolderForAdapterPosition(adapter.categoryPosition)?.itemView ?: tabs).requestFocus()
                    }
                    true
                } else false
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> view.performClick()
                else -> false
            }
        }

        @JvmStatic
        fun focusFirstItem(recyclerView: RecyclerView, adapter: ChannelAdapter) {
            if (adapter.itemCount == 0) return
            recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                ?: recyclerView.post { recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus() }
        }
    }
}
