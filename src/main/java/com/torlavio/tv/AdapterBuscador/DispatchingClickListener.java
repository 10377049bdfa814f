/*
 * Routes a card click to the static click handler of the matching adapter's view holder, picked by
 * the kind number fixed at construction. The holder, adapter and target are kept as plain objects
 * and cast only when the click arrives. A wrong combination therefore fails with a
 * ClassCastException at click time, not when the listener is built.
 */
package com.torlavio.tv.AdapterBuscador;

import android.view.View;

import com.torlavio.tv.AnimeCardAdapter;
import com.torlavio.tv.ChannelAdapter;
import com.torlavio.tv.DeportesEventAdapter;
import com.torlavio.tv.MovieCardAdapter;
import com.torlavio.tv.SerieCardAdapter;

/** The poster, channel and event cards' click, by kind: 1 anime, 2 channel, 3 event, 6 film, 7 series. */
public final class DispatchingClickListener implements View.OnClickListener {
    public final int kind;
    public final Object holder;
    public final Object adapter;
    public final Object target;
    public DispatchingClickListener(Object holder, Object adapter, Object target, int kind) {
        this.kind = kind; this.holder = holder; this.adapter = adapter; this.target = target;
    }
    @Override
    public final void onClick(View v) {
        switch(this.kind) {
            case 1: AnimeCardAdapter.AnimeViewHolder.onItemClick((AnimeCardAdapter.AnimeViewHolder)holder, (AnimeCardAdapter)adapter, (View)target, v); break;
            case 2: ChannelAdapter.ChannelViewHolder.onClick((ChannelAdapter.ChannelViewHolder) holder, (ChannelAdapter)adapter, (View)target, v); break;
            case 3: DeportesEventAdapter.EventViewHolder.onItemClicked((DeportesEventAdapter.EventViewHolder) holder, (DeportesEventAdapter)adapter, (View)target, v); break;
            case 6: MovieCardAdapter.MovieViewHolder.onItemClick((MovieCardAdapter.MovieViewHolder) holder, (MovieCardAdapter)adapter, (View)target, v); break;
            // Any kind other than 1, 2, 3 or 6 lands here, not just 7, so an unknown kind is
            // handled as a series card.
            default: SerieCardAdapter.SerieViewHolder.onItemClick((SerieCardAdapter.SerieViewHolder) holder, (SerieCardAdapter)adapter, (View)target, v); break;
        }
    }
}
