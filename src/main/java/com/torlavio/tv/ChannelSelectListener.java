/*
 * Handles a pick in the channel list dialog: it records the chosen index on the player activity,
 * updates the name badge, plays the channel with all of its stream fields and then closes the
 * dialog.
 */
package com.torlavio.tv;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

public final class ChannelSelectListener implements AdapterView.OnItemClickListener {
    public final PlayerActivity activity;
    public final ArrayList<Channel> channels;
    public final Dialog dialog;

    public ChannelSelectListener(ArrayList<Channel> channels, PlayerActivity activity, Dialog dialog) {
        this.channels = channels;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions outside 0 to size minus 1 do nothing and leave the dialog open; with 3
        // channels, only positions 0, 1 and 2 act.
        if (position >= 0) {
            if (position < channels.size()) {
                Channel channel = channels.get(position);
                activity.currentIndex = position;
                TextView textView = activity.findViewById(R.id.channelNameBadge);
                if (textView != null) {
                    textView.setText(channel.getName());
                }
                // Clears the switching flag and, only for non-radio channels, reveals the player
                // before playChannel is called.
                activity.isSwitchingChannel = false;
                if (!activity.isRadioChannel()) {
                    activity.revealPlayer();
                }
                activity.playChannel(channel.getUri(), channel.getDrm_license_url(), channel.getDrm_scheme(), channel.getName(), channel.getCookie(), channel.getXauth(), channel.getWeb(), channel.getHeaders(), channel.getCheck(), channel.getDevice_uuid(), channel.getToken_now(), channel.getCdn_url(), channel.getLocation_url());
                // The dialog is dismissed only after playChannel returns.
                this.dialog.dismiss();
            }
        }
    }
}
