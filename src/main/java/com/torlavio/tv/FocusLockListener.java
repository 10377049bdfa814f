package com.torlavio.tv;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps focus on a single target view by requesting it back whenever another view gets focus.
 */
public final class FocusLockListener implements ViewTreeObserver.OnGlobalFocusChangeListener {

    public final View target;

    public FocusLockListener(View target) {
        this.target = target;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Taking focus back fires this listener again, but newFocus is then the target, so the
        // loop stops.
        if (newFocus != this.target) {
            this.target.requestFocus();
        }
    }
}
