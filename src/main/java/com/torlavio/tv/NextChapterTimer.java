package com.torlavio.tv;

import android.os.CountDownTimer;
import android.widget.TextView;

public final class NextChapterTimer extends CountDownTimer {
    public final TextView countdownText;
    public final PlayerActivity activity;

    public NextChapterTimer(TextView textView, PlayerActivity playerActivity) {
        super(8000L, 1000L);
        this.countdownText = textView;
        this.activity = playerActivity;
    }

    @Override
    public final void onFinish() {
        PlayerActivity activity = this.activity;
        if (!activity.nextChapterCancelled && !activity.isFinishing() && !activity.isDestroyed()) {
            countdownText.setVisibility(8);
            activity.playNextChapter();
        }
    }

    @Override
    public final void onTick(long j) {
        this.countdownText.setText("Siguiente capítulo en " + (j / 1000) + "s  [OK Pasar ya]");
    }
}
