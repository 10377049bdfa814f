/*
 * Maps remote-control and keyboard keys on a MainActivity sidebar button to clicks and focus
 * moves. Only key-down events are acted on: Enter, gamepad A, numpad Enter and D-pad center click
 * the button, D-pad down asks the activity to focus its content, and up is swallowed. The two
 * kinds differ only horizontally: kind 0 sends left to focusTarget and consumes right, while any
 * other kind sends right to focusTarget and consumes left.
 */
package com.torlavio.tv;

// KeyListener de los botones sidebar en MainActivity (versiones focus/content)
public final class FocusKeyListener implements android.view.View.OnKeyListener {
    /**
     * Picks the direction variant: 0 moves focus on the left key, any other value on the right
     * key.
     */
    public final int kind;
    public final android.view.View button;
    public final com.torlavio.tv.MainActivity activity;
    /**
     * Neighbor that gets focus on the one active horizontal key; when null, that key is still
     * consumed but nothing moves.
     */
    public final android.view.View focusTarget;

    public FocusKeyListener(android.view.View button, android.view.View focusTarget, com.torlavio.tv.MainActivity activity, int kind) {
        this.kind = kind;
        this.button = button;
        this.focusTarget = focusTarget;
        this.activity = activity;
    }

    @Override
    public boolean onKey(android.view.View v, int keyCode, android.view.KeyEvent event) {
        switch (kind) {
            case 0: {
                // Acting only on ACTION_DOWN means one press gives one click instead of one on
                // down and another on up; other actions return false and pass through.
                if (event.getAction() != android.view.KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == android.view.KeyEvent.KEYCODE_ENTER
                        || keyCode == android.view.KeyEvent.KEYCODE_BUTTON_A
                        || keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    button.performClick();
                    return true;
                }
                switch (keyCode) {
                    // Up is consumed with no action, so the default focus search cannot move focus
                    // out of the sidebar upward.
                    case android.view.KeyEvent.KEYCODE_DPAD_UP:
                        return true;
                    case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
                        activity.focusContent();
                        return true;
                    case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
                        if (focusTarget != null) {
                            focusTarget.requestFocus();
                        }
                        return true;
                    // In kind 0 right is consumed with no action, which keeps focus from leaving
                    // the sidebar on that side.
                    case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
                        return true;
                    case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
                        button.performClick();
                        return true;
                    // Keys not listed, such as Back, return false so the view hierarchy and the
                    // activity still handle them.
                    default:
                        return false;
                }

            }
            default:
                if (event.getAction() != android.view.KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == android.view.KeyEvent.KEYCODE_ENTER
                        || keyCode == android.view.KeyEvent.KEYCODE_BUTTON_A
                        || keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    button.performClick();
                    return true;
                }
                switch (keyCode) {
                    case android.view.KeyEvent.KEYCODE_DPAD_UP:
                        return true;
                    case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
                        activity.focusContent();
                        return true;
                    case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
                        // In this variant left is consumed with no action, mirroring how kind 0
                        // treats right.
                        return true;
                    case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (focusTarget != null) {
                            focusTarget.requestFocus();
                        }
                        return true;
                    case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
                        button.performClick();
                        return true;
                    default:
                        return false;
                }
        }
    }
}
