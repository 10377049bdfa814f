/*
 * D-pad key listener for buttons placed under an image, with three layouts picked by mode. Every
 * mode reacts only to ACTION_DOWN, sends UP to the image, and turns CENTER or ENTER into a click
 * on actionButton. The modes differ in where LEFT and RIGHT move focus. Returning true consumes
 * the key and skips the framework's own focus search; returning false leaves the key to default
 * handling.
 */
package com.torlavio.tv.Utils;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public final class KeyNavListener implements View.OnKeyListener {
    // Selects which button layout this listener navigates
    public final int mode;
    public final Button primaryButton;
    public final Button actionButton;
    public final ImageView imageView;
    public final Button secondaryButton;

    /**
     * Parameter order (action, primary, secondary, image, mode) differs from the field order, so
     * callers must pass the buttons in exactly this order.
     */
    public KeyNavListener(Button actionButton, Button primaryButton, Button secondaryButton, ImageView imageView, int mode) {
        this.mode = mode;
        this.actionButton = actionButton;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.imageView = imageView;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0:
                // Key-up events return false, so each press acts once on key-down rather than
                // twice.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    imageView.requestFocus();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (primaryButton.getVisibility() == View.VISIBLE) {
                        primaryButton.requestFocus();
                        return true;
                    }
                    secondaryButton.requestFocus();
                    return true;
                } else if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                } else {
                    actionButton.performClick();
                    return true;
                }
            case 1:
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    imageView.requestFocus();
                    return true;
                } else if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                        return false;
                    }
                    actionButton.performClick();
                    return true;
                } else {
                    if (primaryButton.getVisibility() == View.VISIBLE) {
                        primaryButton.requestFocus();
                        return true;
                    }
                    secondaryButton.requestFocus();
                    return true;
                }
            // Any mode other than 0 or 1: LEFT goes to primaryButton and RIGHT to secondaryButton
            // without a visibility check.
            default:
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    imageView.requestFocus();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    primaryButton.requestFocus();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    secondaryButton.requestFocus();
                    return true;
                } else if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                } else {
                    actionButton.performClick();
                    return true;
                }
        }
    }
}
