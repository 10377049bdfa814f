/*
 * Swallows every touch on the view it is attached to; kind does not change the behavior.
 */
package com.torlavio.tv;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumer implements View.OnTouchListener {
    public final int kind;

    public TouchConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks each touch as handled, so the view's own click and scroll handling
        // never receives it.
        return true;
    }
}
