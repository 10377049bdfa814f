/*
 * Gives a control press feedback and reports presses to WebPlayerActivity: down calls
 * onTouchPressed with this listener's position and grows the view, while up or cancel clears the
 * press state and calls onTouchReleased.
 */
package com.torlavio.tv;

import android.view.MotionEvent;
import android.view.View;

public final class WebPlayerTouchListener implements View.OnTouchListener {
    public final WebPlayerActivity activity;
    public final int position;

    public WebPlayerTouchListener(WebPlayerActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Up and cancel both clear the press state; every other action but down is left
        // unconsumed.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                return false;
            }
            activity.touchActive = false;
            // Removing the pending runnable before nulling the field keeps it from running after
            // the finger lifts.
            Runnable pendingTask = activity.pendingRunnable;
            if (pendingTask != null) {
                activity.handler.removeCallbacks(pendingTask);
            }
            activity.pendingRunnable = null;
            activity.pressedPosition = 0;
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120L).start();
            activity.onTouchReleased();
            return true;
        }
        activity.onTouchPressed(this.position);
        view.animate().scaleX(1.18f).scaleY(1.18f).setDuration(120L).start();
        // Returning true for down lets this view keep receiving the later up or cancel of the same
        // gesture.
        return true;
    }
}
