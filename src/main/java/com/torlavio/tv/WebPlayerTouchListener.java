package com.torlavio.tv;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for a button: the view scales to 1.18x when pressed and back to 1.0x on release.
 */
public final class WebPlayerTouchListener implements View.OnTouchListener {
    public final WebPlayerActivity activity;
    public final int position;

    public WebPlayerTouchListener(WebPlayerActivity webPlayerActivity, int i) {
        this.activity = webPlayerActivity;
        this.position = i;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        WebPlayerActivity webPlayerActivity = this.activity;
        // Action 0 is ACTION_DOWN. Actions 1 (up) and 3 (cancel) both clear the press state; every
        // other action is left unconsumed.
        if (action != 0) {
            if (action != 1 && action != 3) {
                return false;
            }
            webPlayerActivity.touchActive = false;
            Runnable pendingTask = webPlayerActivity.pendingRunnable;
            if (pendingTask != null) {
                // Removes any pending task so a repeat tied to the press can't fire after release.
                webPlayerActivity.handler.removeCallbacks(pendingTask);
            }
            webPlayerActivity.pendingRunnable = null;
            webPlayerActivity.pressedPosition = 0;
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120L).start();
            webPlayerActivity.onTouchReleased();
            return true;
        }
        webPlayerActivity.onTouchPressed(this.position);
        view.animate().scaleX(1.18f).scaleY(1.18f).setDuration(120L).start();
        return true;
    }
}
