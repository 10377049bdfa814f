/*
 * Click handler for a play button in a synopsis dialog. It dismisses the dialog, stores the
 * playlist in PlayerData, and starts playback through SinopsisDialog.launchPlayer; any exception
 * becomes a log entry and a toast.
 */
package com.torlavio.tv.Utils;

import android.widget.Toast;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.torlavio.tv.Channel;
import com.torlavio.tv.PlayerData;

import java.util.List;

public final class PlayClickListener implements View.OnClickListener {
    public final boolean isSeries;
    public final Dialog dialog;
    public final Channel channel;
    public final Context context;
    public final int position;
    public final List channels;

    public PlayClickListener(Dialog dialog, boolean isSeries, Channel channel, Context context, List channels, int position) {
        this.dialog = dialog;
        this.isSeries = isSeries;
        this.channel = channel;
        this.context = context;
        this.channels = channels;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        try {
            dialog.dismiss();
            // A series starts with the first episode of its season
            if (isSeries && !channel.getTemporada().isEmpty()) {
                Channel episodeToPlay = channel.getTemporada().get(0);
                String uri = episodeToPlay.getUri();
                if (uri == null || uri.length() == 0) {
                    Toast.makeText(context, "Enlace de video no disponible para el episodio", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The season list replaces the playlist, and launch uses index 0 to match the
                // first episode, with the series flag forced to true.
                PlayerData.INSTANCE.setChannels(channel.getTemporada());
                SinopsisDialog.INSTANCE.launchPlayer(context, episodeToPlay, 0, true);
            } else if (channel.getUri().length() > 0) {
                // The caller's list and position are passed on, so the player starts at this item
                // within that list.
                PlayerData.INSTANCE.setChannels(channels);
                SinopsisDialog.INSTANCE.launchPlayer(context, channel, position, isSeries);
            } else {
                Toast.makeText(context, "No hay episodios disponibles para reproducir", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception exception) {
            Log.e("SinopsisDialog", "Error al reproducir: " + exception.getMessage(), exception);
            Toast.makeText(context, "Error al reproducir", Toast.LENGTH_SHORT).show();
        }
    }
}
