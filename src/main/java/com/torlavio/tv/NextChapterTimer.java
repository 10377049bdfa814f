/*
 * Eight-second countdown shown before the next episode plays on its own. Each second it updates
 * the text, and at the end it hides the text and calls playNextEpisode unless that was cancelled
 * or the activity is finishing or destroyed.
 */
package com.torlavio.tv;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

public final class NextChapterTimer extends CountDownTimer {
    public final TextView countdownText;
    public final PlayerActivity activity;

    public NextChapterTimer(TextView countdownText, PlayerActivity activity) {
        super(8000L, 1000L);
        this.countdownText = countdownText;
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        if (!activity.nextChapterCancelled && !activity.isFinishing() && !activity.isDestroyed()) {
            countdownText.setVisibility(View.GONE);
            activity.playNextEpisode();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division truncates, so 7400 ms left shows "7s".
        this.countdownText.setText("Siguiente capítulo en " + (millisUntilFinished / 1000) + "s  [OK Pasar ya]");
    }
}
