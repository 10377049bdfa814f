package com.torlavio.tv;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Handles a channel pick in the picker dialog, where the list position is the index into channels.
 */
public final class ChannelSelectListener implements AdapterView.OnItemClickListener {
    public final PlayerActivity activity;
    public final ArrayList channels;
    public final Dialog dialog;

    public ChannelSelectListener(ArrayList arrayList, PlayerActivity playerActivity, Dialog dialog) {
        this.channels = arrayList;
        this.activity = playerActivity;
        this.dialog = dialog;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // Positions outside the list are ignored, and the dialog then stays open.
        if (i >= 0) {
            ArrayList arrayList = this.channels;
            if (i < arrayList.size()) {
                Channel channel = (Channel) arrayList.get(i);
                PlayerActivity playerActivity = this.activity;
                // The index and the name badge are updated before playback starts, so both match
                // the chosen channel right away.
                playerActivity.currentIndex = i;
                TextView textView = (TextView) playerActivity.findViewById(R.id.channelNameBadge);
                if (textView != null) {
                    textView.setText(channel.getName());
                }
                playerActivity.isSwitchingChannel = false;
                // Radio channels keep the player view hidden.
                if (!playerActivity.isRadioChannel()) {
                    playerActivity.revealPlayer();
                }
                playerActivity.playChannel(channel.getUri(), channel.getDrm_license_url(), channel.getDrm_scheme(), channel.getName(), channel.getCookie(), channel.getXauth(), channel.getWeb(), channel.getHeaders(), channel.getCheck(), channel.getDevice_uuid(), channel.getToken_now(), channel.getCdn_url(), channel.getLocation_url());
                this.dialog.dismiss();
            }
        }
    }
}
