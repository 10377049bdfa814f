package com.torlavio.tv

import android.view.View

/**
 * Dispatches on kind to the focus handler of the matching adapter or screen. (Kind 2 named a
 * handler EpisodeAdapter has not; 6 and the default were Material's end-icon delegates.)
 */
class ChannelFocusListener(private val target: Any, private val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> AnimeCardAdapter.AnimeViewHolder.handleFocus(target as AnimeCardAdapter.AnimeViewHolder, view, hasFocus)
            1 -> ChannelAdapter.ChannelViewHolder.handleFocus(target as ChannelAdapter.ChannelViewHolder, view, hasFocus)
            3 -> {
                val fragment = target as HomeTvFragment
                // The flag follows focus so other code can tell when the hero card is focused.
                fragment.heroAnimating = hasFocus
                if (hasFocus) {
                    // Focusing the hero scales it up to 1.12 and scrolls the home view back to its
                    // origin; losing focus restores scale 1.0 over the same 120 ms.
                    com.torlavio.tv.AdapterBuscador.FocusScaleListener.scaleTo(view, 1.12f, 1.12f, 6f).setDuration(120L).start()
                    val scrollView = fragment.scrollHomeTv
                    scrollView.smoothScrollBy(-scrollView.scrollX, -scrollView.scrollY)
                } else {
                    com.torlavio.tv.AdapterBuscador.FocusScaleListener.scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start()
                }
            }
            4 -> MovieCardAdapter.MovieViewHolder.handleFocus(target as MovieCardAdapter.MovieViewHolder, view, hasFocus)
            5 -> SerieCardAdapter.SerieViewHolder.handleFocus(target as SerieCardAdapter.SerieViewHolder, view, hasFocus)
        }
    }
}
