/*
 * Builds the series grid's poster holders and sends their click, focus and key events through
 * dispatcher objects back to the static methods here. Those methods hand off to PosterCardAdapter
 * and GridCells. The true passed to PosterCardAdapter makes its details dialog open as a series.
 */
package com.torlavio.tv

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlavio.tv.AdapterBuscador.DispatchingClickListener

/**
 * The series tab's posters; a series opens its details dialog, with its episodes.
 */
class SerieCardAdapter : PosterCardAdapter<SerieCardAdapter.SerieViewHolder>(true) {

    /**
     * Each holder gets its own listeners; kinds 7 and 5 tell the dispatchers which handlers to
     * call.
     */
    override fun holder(itemView: View) = SerieViewHolder(itemView).also { holder ->
        itemView.setOnClickListener(DispatchingClickListener(holder, this, itemView, 7))
        itemView.onFocusChangeListener = ChannelFocusListener(holder, 5)
        itemView.setOnKeyListener(ChannelKeyListener(5, holder, this))
    }

    class SerieViewHolder(itemView: View) : PosterHolder(itemView) {
        companion object {
            @JvmStatic
            fun onItemClick(holder: SerieViewHolder, adapter: SerieCardAdapter, target: View, v: View) =
                PosterCardAdapter.open(holder, adapter, target)

            /**
             * Focus is handed to GridCells.focus with the title and a scale factor of 1.08f.
             */
            @JvmStatic
            fun handleFocus(holder: SerieViewHolder, view: View, hasFocus: Boolean) =
                GridCells.focus(view, holder.tvTitle, hasFocus, 1.08f)
        }
    }

    companion object {
        /**
         * Key handling is the shared poster behaviour, so UP from the first row goes to the
         * category strip.
         */
        @JvmStatic
        fun handleKey(holder: SerieViewHolder, adapter: SerieCardAdapter, view: View, keyCode: Int, event: KeyEvent) =
            PosterCardAdapter.onKey(holder, view, keyCode, event)

        /** Focuses the first title; its focus shows it as the one described. */
        @JvmStatic
        fun focusAndShowDescription(recyclerView: RecyclerView, adapter: SerieCardAdapter) =
            GridCells.focusFirst(recyclerView, adapter.itemCount)
    }
}
