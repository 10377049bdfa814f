/*
 * Forwards a channel row click to the static click handler of either the live-channel or the sport
 * view holder, passing the presenter function, the clicked channel and its list unchanged.
 */
package com.torlavio.tv;

import android.view.View;

import java.util.List;

import function.TwoArgFunction;

public final class ChannelClickListener implements View.OnClickListener {
    public final int mode;
    public final Channel channel;
    public final List channelList;
    public final TwoArgFunction presenter;

    public ChannelClickListener(TwoArgFunction function2, Channel channel, List list, int i) {
        this.mode = i;
        this.presenter = function2;
        this.channel = channel;
        this.channelList = list;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only mode 0 selects the live-channel handler; every other value, negatives included,
        // goes to the sport handler.
        switch (this.mode) {
            case 0:
                HomeLiveChannelAdapter.LiveChannelViewHolder.dispatchClick(this.presenter, this.channel, this.channelList, view);
                break;
            default:
                HomeSportAdapter.SportViewHolder.dispatchClick(this.presenter, this.channel, this.channelList, view);
                break;
        }
    }
}
