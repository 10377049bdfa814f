/*
 * Keeps the player's custom overlay in step with the ExoPlayer controller. The overlay copies each
 * visibility change. On show, the controls, info bar and progress are refreshed and a hide is
 * scheduled after 3000 ms. On hide, any pending hide is removed so it cannot fire later.
 */
package com.torlavio.tv;

import android.view.View;

import com.google.android.exoplayer2.ui.StyledPlayerControlView;

public final class PlayerVisibilityListener implements StyledPlayerControlView.VisibilityListener {
    public final PlayerActivity activity;

    public PlayerVisibilityListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onVisibilityChange(int visibility) {
        View overlay = activity.controllerOverlay;
        if (overlay != null) {
            overlay.setVisibility(visibility);
        }
        if (visibility == View.VISIBLE) {
            PlayerActivity.prepareControls(activity);
            activity.refreshInfoBar();
            activity.refreshProgress();
            activity.scheduleHideControls(3000L);
            return;
        }
        activity.hideHandler.removeCallbacks(activity.hideControlsRunnable);
    }
}
