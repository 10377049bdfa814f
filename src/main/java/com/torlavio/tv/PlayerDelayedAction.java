/*
 * Runs deferred player-screen work chosen by an action code. Code 0 hides the controller, and code
 * 1 returns the favorite icon to normal size after the pop started by PlayerClickListener. Code 2
 * shows the audio cover, and any other code replays the current stream from the URL, DRM and
 * header fields stored on the activity.
 */
package com.torlavio.tv;

import android.view.View;

import com.google.android.exoplayer2.ui.StyledPlayerView;

public final class PlayerDelayedAction implements Runnable {
    public final int action;
    public final PlayerActivity activity;

    public PlayerDelayedAction(PlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                StyledPlayerView playerView = activity.playerView;
                if (playerView != null) {
                    playerView.hideController();
                }
                break;
            case 1:
                View favoriteIcon = activity.favoriteIcon;
                if (favoriteIcon != null) {
                    favoriteIcon.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120L).start();
                }
                break;
            case 2:
                // Case 2 and the default skip their work once the activity is finishing or
                // destroyed, since a delayed run can arrive after that.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.showAudioCover();
                }
                break;
            default:
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.playUrl(activity.currentUrl, activity.currentDrmLicense, activity.currentDrmScheme, activity.currentTitle, activity.currentHeaders);
                }
                break;
        }
    }
}
