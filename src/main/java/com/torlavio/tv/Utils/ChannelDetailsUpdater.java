/*
 * Callback that fills an already open details dialog once a metadata item arrives. It prefers the
 * channel's own name and description over the item's title and overview, then loads poster and
 * backdrop images with Glide. It does nothing if the context is a finishing or destroyed activity
 * or the dialog has closed, so a late result never touches views of a screen that is gone. A null
 * item only updates the synopsis, from the channel or a fixed fallback text. Text views whose
 * source values are empty keep what they showed before.
 */
package com.torlavio.tv.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlavio.tv.Channel;

public final class ChannelDetailsUpdater implements F2.l_2 {
    public final Context context;
    public final Dialog dialog;
    public final Channel channel;
    public final TextView titleView;
    public final TextView overviewView;
    public final TextView ratingView;
    public final TextView subtitleView;
    public final ImageView posterView;
    public final ImageView backdropView;

    public ChannelDetailsUpdater(
        Context context,
        Dialog dialog,
        Channel channel,
        TextView titleView,
        TextView overviewView,
        TextView ratingView,
        TextView subtitleView,
        ImageView posterView,
        ImageView backdropView) {
        this.context = context;
        this.dialog = dialog;
        this.channel = channel;
        this.titleView = titleView;
        this.overviewView = overviewView;
        this.ratingView = ratingView;
        this.subtitleView = subtitleView;
        this.posterView = posterView;
        this.backdropView = backdropView;
    }

    @Override
    public final Object invoke(Object tmdbItem) {
        TmdbItem data = (TmdbItem) tmdbItem;
        // Only an Activity context can be checked for being finished; other contexts go straight
        // on to the dialog check.
        if (this.context instanceof Activity) {
            Activity activity = (Activity) this.context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return u2.i_2.a;
            }
        }

        if (this.dialog.isShowing()) {
            if (data != null) {
                String backdrop = data.backdropUrl;
                String poster = data.posterUrl;
                // The sanitized channel name wins as the title. The item title is used only when
                // that name is empty, and if both are empty the view is left as it was.
                String newTitle = TextCleaner.sanitize(this.channel.getName());
                if (newTitle.length() > 0) {
                    this.titleView.setText(newTitle);
                } else if (data.title.length() > 0) {
                    this.titleView.setText(data.title);
                }

                // The channel description is sanitized before display, while the item overview is
                // shown as received.
                if (!kotlin.text.StringsKt.isBlank(this.channel.getDescripcion())) {
                    this.overviewView.setText(TextCleaner.sanitize(this.channel.getDescripcion()));
                } else if (!kotlin.text.StringsKt.isBlank(data.overview)) {
                    this.overviewView.setText(data.overview);
                } else {
                    this.overviewView.setText("Sinopsis no disponible para este contenido.");
                }

                // A rating of "7.4" is shown as "★ 7.4 / 10"; an empty rating or the literal "N/A"
                // leaves the view unchanged.
                if (data.rating.length() > 0 && !data.rating.equals("N/A")) {
                    String stars = "★ " + data.rating + " / 10";
                    this.ratingView.setText(stars);
                }

                if (data.year.length() > 0) {
                    this.subtitleView.setText(data.year);
                }

                // Any exception while starting an image load is swallowed, so the text set above
                // stays in place.
                try {
                    com.bumptech.glide.load.engine.DiskCacheStrategy qualityStrategy;
                    // The poster is loaded only when the item has one and the channel icon is
                    // empty or contains "tmdb.org", matched case-sensitively.
                    if (poster.length() > 0 && (this.channel.getIco().length() == 0 || kotlin.text.StringsKt.contains(this.channel.getIco(),
                        "tmdb.org", false))) {
                        qualityStrategy = com.bumptech.glide.load.engine.DiskCacheStrategy.ALL;
                        ((com.bumptech.glide.o_2) ((com.bumptech.glide.o_2) ((com.bumptech.glide.o_2) com.bumptech.glide.c_2.b(this.context)
                            .b(this.context).o(poster).e(qualityStrategy))
                            .r(2131230930)).g(2131230930)).H(this.posterView);
                    }

                    // The backdrop is loaded whenever the item has one, whatever the icon check
                    // above decided.
                    if (backdrop.length() > 0) {
                        qualityStrategy = com.bumptech.glide.load.engine.DiskCacheStrategy.ALL;
                        com.bumptech.glide.o_2 requestBuilder = com.bumptech.glide.c_2.b(this.context).b(this.context).o(backdrop);
                        p1.b_2 requestOptions = new p1.b_2();
                        requestOptions.a = new g1.l_2(16, false);
                        ((com.bumptech.glide.o_2) requestBuilder.M(requestOptions).e(qualityStrategy)).H(this.backdropView);
                    }
                } catch (Exception exception) {
                }
            } else if (!kotlin.text.StringsKt.isBlank(this.channel.getDescripcion())) {
                this.overviewView.setText(TextCleaner.sanitize(this.channel.getDescripcion()));
            } else {
                this.overviewView.setText("Sinopsis no disponible para este título.");
            }
        }

        return u2.i_2.a;
    }
}
