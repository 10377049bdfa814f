/*
 * Poster grid of the anime tab. PosterCardAdapter, built with true, binds the cells. holder()
 * wires each new cell's click, focus and key listeners once, with the holder and this adapter. The
 * companion functions take that same holder and adapter and delegate to PosterCardAdapter or
 * GridCells.
 */
package com.torlavio.tv

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlavio.tv.AdapterBuscador.DispatchingClickListener

/**
 * The anime tab's posters; a title opens its details dialog, as a series.
 */
class AnimeCardAdapter : PosterCardAdapter<AnimeCardAdapter.AnimeViewHolder>(true) {

    /**
     * The listeners are set when the holder is created, not on each bind, so a recycled cell keeps
     * them.
     */
    override fun holder(itemView: View) = AnimeViewHolder(itemView).also { holder ->
        itemView.setOnClickListener(DispatchingClickListener(holder, this, itemView, 1))
        itemView.onFocusChangeListener = ChannelFocusListener(holder, 0)
        itemView.setOnKeyListener(ChannelKeyListener(0, holder, this))
    }

    class AnimeViewHolder(itemView: View) : PosterHolder(itemView) {
        companion object {
            /**
             * Opening goes through PosterCardAdapter.open with the holder, so the title follows
             * the holder's current position.
             */
            @JvmStatic
            fun onItemClick(holder: AnimeViewHolder, adapter: AnimeCardAdapter, target: View, v: View) =
                PosterCardAdapter.open(holder, adapter, target)

            /**
             * A focused poster grows 8%.
             */
            @JvmStatic
            fun handleFocus(holder: AnimeViewHolder, view: View, hasFocus: Boolean) =
                GridCells.focus(view, holder.tvTitle, hasFocus, 1.08f)
        }
    }

    companion object {
        /**
         * The adapter argument is unused; keys go to PosterCardAdapter.onKey.
         */
        @JvmStatic
        fun handleKey(holder: AnimeViewHolder, adapter: AnimeCardAdapter, view: View, keyCode: Int, event: KeyEvent) =
            PosterCardAdapter.onKey(holder, view, keyCode, event)

        /** Focuses the first title; its focus shows it as the one described. */
        @JvmStatic
        fun focusAndShowDescription(recyclerView: RecyclerView, adapter: AnimeCardAdapter) =
            GridCells.focusFirst(recyclerView, adapter.itemCount)
    }
}
