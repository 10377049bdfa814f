/*
 * Poster grid of the films tab. PosterCardAdapter, built with false, binds the cells. holder()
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
 * The films tab's posters; a film opens its details dialog.
 */
class MovieCardAdapter : PosterCardAdapter<MovieCardAdapter.MovieViewHolder>(false) {

    /**
     * The listeners are set when the holder is created, not on each bind, so a recycled cell keeps
     * them.
     */
    override fun holder(itemView: View) = MovieViewHolder(itemView).also { holder ->
        itemView.setOnClickListener(DispatchingClickListener(holder, this, itemView, 6))
        itemView.onFocusChangeListener = ChannelFocusListener(holder, 4)
        itemView.setOnKeyListener(ChannelKeyListener(4, holder, this))
    }

    class MovieViewHolder(itemView: View) : PosterHolder(itemView) {
        companion object {
            /**
             * Opening goes through PosterCardAdapter.open with the holder, so the film follows the
             * holder's current position.
             */
            @JvmStatic
            fun onItemClick(holder: MovieViewHolder, adapter: MovieCardAdapter, target: View, v: View) =
                PosterCardAdapter.open(holder, adapter, target)

            /**
             * A focused poster grows 8%, the same as anime posters.
             */
            @JvmStatic
            fun handleFocus(holder: MovieViewHolder, view: View, hasFocus: Boolean) =
                GridCells.focus(view, holder.tvTitle, hasFocus, 1.08f)
        }
    }

    companion object {
        /**
         * The adapter argument is unused; keys go to PosterCardAdapter.onKey.
         */
        @JvmStatic
        fun handleKey(holder: MovieViewHolder, adapter: MovieCardAdapter, view: View, keyCode: Int, event: KeyEvent) =
            PosterCardAdapter.onKey(holder, view, keyCode, event)

        /** Focuses the first title; its focus shows it as the one described. */
        @JvmStatic
        fun focusAndShowDescription(recyclerView: RecyclerView, adapter: MovieCardAdapter) =
            GridCells.focusFirst(recyclerView, adapter.itemCount)
    }
}
