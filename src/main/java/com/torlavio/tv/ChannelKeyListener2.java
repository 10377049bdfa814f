/*
 * Forwards key events from a channel row to the static key handler of the live-channel or sport
 * view holder, with the holder, list, three callbacks, view, key code and event. It returns that
 * handler's result as the consumed flag.
 */
package com.torlavio.tv;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import function.NoArgFunction;
import function.OneArgFunction;

public final class ChannelKeyListener2 implements View.OnKeyListener {
    public final int action;
    public final RecyclerView.ViewHolder holder;
    public final List channelList;
    public final NoArgFunction onFocusCallback;
    public final OneArgFunction onLeftCallback;
    public final OneArgFunction onRightCallback;

    /**
     * The two OneArgFunction arguments are stored in order: the first as onLeftCallback, the
     * second as onRightCallback.
     */
    public ChannelKeyListener2(RecyclerView.ViewHolder viewHolder, List list, NoArgFunction function0, OneArgFunction function1, OneArgFunction function12, int i) {
        this.action = i;
        this.holder = viewHolder;
        this.channelList = list;
        this.onFocusCallback = function0;
        this.onLeftCallback = function1;
        this.onRightCallback = function12;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // The holder must match the action: action 0 casts it to LiveChannelViewHolder and any
        // other value casts it to SportViewHolder, so a mismatched pair throws ClassCastException
        // on the first key event.
        switch (this.action) {
            case 0:
                return HomeLiveChannelAdapter.LiveChannelViewHolder.handleKeyEvent((HomeLiveChannelAdapter.LiveChannelViewHolder) this.holder, this.channelList, this.onFocusCallback, this.onLeftCallback, this.onRightCallback, view, i, keyEvent);
            default:
                return HomeSportAdapter.SportViewHolder.handleKeyEvent((HomeSportAdapter.SportViewHolder) this.holder, this.channelList, this.onFocusCallback, this.onLeftCallback, this.onRightCallback, view, i, keyEvent);
        }
    }
}
