package com.torlavio.tv.AdapterBuscador;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlavio.tv.AnimeCardAdapter;
import com.torlavio.tv.Channel;
import com.torlavio.tv.ChannelAdapter;
import com.torlavio.tv.DeportesEventAdapter;
import com.torlavio.tv.EpisodeAdapter;
import com.torlavio.tv.FavoritosAdapter;
import com.torlavio.tv.MovieCardAdapter;
import com.torlavio.tv.SerieCardAdapter;
import com.torlavio.tv.Utils.ChannelListRunnable;

import dialog.AppDialog;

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
            case 0: BuscarAdapter.BuscarViewHolder.onItemClick((BuscarAdapter.BuscarViewHolder) holder, (BuscarAdapter)adapter, (View)target, v); break;
            case 1: AnimeCardAdapter.AnimeViewHolder.onItemClick((AnimeCardAdapter.AnimeViewHolder)holder, (AnimeCardAdapter)adapter, (View)target, v); break;
            case 2: ChannelAdapter.ChannelViewHolder.onClick((ChannelAdapter.ChannelViewHolder) holder, (ChannelAdapter)adapter, (View)target, v); break;
            case 3: DeportesEventAdapter.EventViewHolder.onItemClicked((DeportesEventAdapter.EventViewHolder) holder, (DeportesEventAdapter)adapter, (View)target, v); break;
            case 4: EpisodeAdapter.EpisodeViewHolder.onItemClick((EpisodeAdapter.EpisodeViewHolder) holder, (EpisodeAdapter)adapter, (View)target, v); break;
            case 5: FavoritosAdapter.FavoritoViewHolder.onItemClick((FavoritosAdapter.FavoritoViewHolder) holder, (FavoritosAdapter)adapter, (View)target, v); break;
            case 6: MovieCardAdapter.MovieViewHolder.onItemClick((MovieCardAdapter.MovieViewHolder) holder, (MovieCardAdapter)adapter, (View)target, v); break;
            case 7: SerieCardAdapter.SerieViewHolder.onItemClick((SerieCardAdapter.SerieViewHolder) holder, (SerieCardAdapter)adapter, (View)target, v); break;
            default: {
                // Replaces the current dialog with one listing the channel's episodes
                ((Dialog) holder).dismiss();
                Context context = (Context) adapter;
                AppDialog episodesDialog = new AppDialog(context, 0);
                episodesDialog.setContentView(2131624006);
                Window window = episodesDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(0));
                }
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int orientation = context.getResources().getConfiguration().orientation;
                float density = displayMetrics.density;
                if (orientation == 2) {
                    int preferredWidth = (int) (displayMetrics.widthPixels * 0.7);
                    int baseSize = (int) (520 * density);
                    int width = com.bumptech.glide.f_2.e(preferredWidth, baseSize, (int) (860 * density));
                    int widthPixels = displayMetrics.widthPixels;
                    if (width > widthPixels) {
                        width = widthPixels;
                    }
                    int height = com.bumptech.glide.f_2.e((int) (displayMetrics.heightPixels * 0.85),
                            (int) (360 * density), baseSize);
                    int heightPixels = displayMetrics.heightPixels;
                    if (height > heightPixels) {
                        height = heightPixels;
                    }
                    Window layoutWindow = episodesDialog.getWindow();
                    if (layoutWindow != null) {
                        layoutWindow.setLayout(width, height);
                    }
                } else {
                    int width = (int) (displayMetrics.widthPixels * 0.92);
                    Window layoutWindow = episodesDialog.getWindow();
                    if (layoutWindow != null) {
                        layoutWindow.setLayout(width, -2);
                    }
                }
                TextView titleView = (TextView) episodesDialog.findViewById(2131428221);
                Channel channel = (Channel) target;
                if (titleView != null) {
                    titleView.setText(channel.getName());
                }
                RecyclerView recyclerView = (RecyclerView) episodesDialog.findViewById(2131428165);
                if (recyclerView != null) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(1));
                }
                if (recyclerView != null) {
                    recyclerView.setAdapter(new EpisodeAdapter(channel.getTemporada()));
                }
                View closeView = (ImageView) episodesDialog.findViewById(2131428444);
                if (closeView != null) {
                    closeView.setOnClickListener(new androidx.mediarouter.app.a_2(episodesDialog, 4));
                }
                episodesDialog.show();
                if (recyclerView != null) {
                    recyclerView.post(new ChannelListRunnable(0, channel, recyclerView));
                }
            }
        }
    }
}
