package com.torlavio.tv;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * Deferred actions posted for PlayerActivity; the action code picks which one runs.
 */
public final class PlayerDelayedAction implements Runnable {
    public final int action;
    public final PlayerActivity activity;

    public PlayerDelayedAction(PlayerActivity playerActivity, int i) {
        this.action = i;
        this.activity = playerActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PlayerActivity playerActivity = this.activity;
        switch (this.action) {
            case 0:
                StyledPlayerView styledPlayerView = playerActivity.playerView;
                if (styledPlayerView != null) {
                    styledPlayerView.hideController();
                }
                break;
            // Second half of the favorite-icon pulse started in PlayerClickListener: the icon goes
            // back to normal scale over 120 ms.
            case 1:
                View favoriteIcon = playerActivity.favoriteIcon;
                if (favoriteIcon != null) {
                    ViewPropertyAnimator viewPropertyAnimator = favoriteIcon.animate();
                    if (viewPropertyAnimator != null) {
                        ViewPropertyAnimator viewPropertyAnimatorScaleX = viewPropertyAnimator.scaleX(1.0f);
                        if (viewPropertyAnimatorScaleX != null) {
                            ViewPropertyAnimator viewPropertyAnimatorScaleY = viewPropertyAnimatorScaleX.scaleY(1.0f);
                            if (viewPropertyAnimatorScaleY != null) {
                                ViewPropertyAnimator viewPropertyAnimatorDuration2 = viewPropertyAnimatorScaleY.setDuration(120L);
                                if (viewPropertyAnimatorDuration2 != null) {
                                    viewPropertyAnimatorDuration2.start();
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
                // Skipped once the activity is finishing or destroyed, because the delayed post
                // may arrive after teardown.
                if (!playerActivity.isFinishing() && !playerActivity.isDestroyed()) {
                    playerActivity.showLoadingAnimation();
                    break;
                }
                break;
            default:
                if (!playerActivity.isFinishing() && !playerActivity.isDestroyed()) {
                    // Replays the stream that was last stored on the activity, including its DRM
                    // data and headers, so those fields must still be set when this runs.
                    playerActivity.playUrl(playerActivity.currentUrl, playerActivity.currentDrmLicense, playerActivity.currentDrmScheme, playerActivity.currentTitle, playerActivity.currentHeaders);
                    break;
                }
                break;
        }
    }
}
