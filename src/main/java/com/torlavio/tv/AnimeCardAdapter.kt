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
 * A grid of anime posters; a title opens its details dialog, as a series, with the grid's list
 * around it.
 */
class AnimeCardAdapter : RecyclerView.Adapter<AnimeCardAdapter.AnimeViewHolder>() {

    var items: List<Channel> = emptyList()

    fun setItems(items: List<Channel>) {
        this.items = items
        notifyDataSetChanged()
    }

    class AnimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPoster: ImageView = itemView.findViewById(R.id.iv_movie_poster)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_movie_title)

        fun bind(anime: Channel) {
            tvTitle.text = TextCleaner.sanitize(anime.name)
            val poster = anime.ico.ifEmpty { anime.iconpng }
            if (poster.isNotEmpty()) Glide.with(itemView.context).load(poster).placeholder(R.drawable.card_view_bg).into(ivPoster)
            else ivPoster.setImageResource(R.drawable.card_view_bg)
        }

        companion object {
            @JvmStatic
            fun onItemClick(holder: AnimeViewHolder, adapter: AnimeCardAdapter, target: View, v: View) {
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION || position >= adapter.items.size) return
                SinopsisDialog.mostrar(target.context, adapter.items[position], adapter.items, position, true)
            }

            @JvmStatic
            fun handleFocus(holder: AnimeViewHolder, view: View, hasFocus: Boolean) {
                view.isSelected = hasFocus
                FocusScaleListener.scaleTo(view, if (hasFocus) 1.08f else 1f, if (hasFocus) 1.08f else 1f, if (hasFocus) 6f else 0f)
                    .setDuration(120L).start()
                holder.tvTitle.setTextColor(if (hasFocus) Color.parseColor("#00E676") else Color.WHITE)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnimeViewHolder {
        val holder = AnimeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_movie_card, parent, false))
        holder.itemView.isFocusable = true
        holder.itemView.setOnClickListener(DispatchingClickListener(holder, this, holder.itemView, 1))
        holder.itemView.onFocusChangeListener = ChannelFocusListener(holder, 0)
        holder.itemView.setOnKeyListener(ChannelKeyListener(0, holder, this))
        return holder
    }

    override fun onBindViewHolder(holder: AnimeViewHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount() = items.size

    companion object {
        /** LEFT on the first column goes back to the navigation row, UP on the first row to the categories. */
        @JvmStatic
        fun handleKey(holder: AnimeViewHolder, adapter: AnimeCardAdapter, view: View, keyCode: Int, event: KeyEvent): Boolean {
            if (event.action != KeyEvent.ACTION_DOWN) return false
            val position = holder.bindingAdapterPosition
            val columns = ((view.parent as? RecyclerView)?.layoutManager as? GridLayoutManager)?.spanCount ?: 1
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

        /** Focuses the first title; its focus shows it as the one described. */
        @JvmStatic
        fun focusAndShowDescription(recyclerView: RecyclerView, adapter: AnimeCardAdapter) {
            if (adapter.itemCount == 0) return
            recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                ?: recyclerView.post { recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus() }
        }
    }
}
