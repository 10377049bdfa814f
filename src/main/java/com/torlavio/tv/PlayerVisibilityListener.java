package com.torlavio.tv;

import android.view.View;

import com.google.android.exoplayer2.ui.StyledPlayerControlView;

public final class PlayerVisibilityListener implements StyledPlayerControlView.VisibilityListener {
    public final PlayerActivity activity;

    public PlayerVisibilityListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void onVisibilityChange(int i) {
        PlayerActivity activity = this.activity;
        View overlay = activity.controllerOverlay;
        if (overlay != null) {
            overlay.setVisibility(i);
        }
        if (i == 0) {
            PlayerActivity.prepareControls(activity);
            activity.refreshInfoBar();
            activity.refreshProgress();
            activity.scheduleHideControls(3000L);
            return;
        }
        activity.hideHandler.removeCallbacks(activity.hideControlsRunnable);
    }
}
