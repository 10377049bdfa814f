/*
 * One OnKeyListener class serves two callers, and which constructor ran sets kind. Kind 0 drives a
 * MainActivity sidebar button: it clicks on confirm keys, sends down to the content, and moves
 * focus both left and right. Kind 1 forwards every key to the devices-dialog adapter's static
 * onItemKey, passing back the stored views. Fields are typed loosely so that both constructors can
 * fill them with different types, and each branch casts them back.
 */
package com.torlavio.tv;

import com.torlavio.tv.Utils.DispositivosDialogHelper$mostrar$adapter$1;

// KeyListener de los botones sidebar en MainActivity y de los items del dialog de dispositivos
public final class MainKeyListener implements android.view.View.OnKeyListener {
    public final int kind;
    /**
     * Holds a MainActivity in kind 0 and an ImageView in kind 1; activities and views both
     * implement KeyEvent.Callback, so one field fits both.
     */
    public final android.view.KeyEvent.Callback activity;
    public final Object previousView;
    public final android.view.View nextView;
    public final Object target;

    public MainKeyListener(android.view.View target, com.torlavio.tv.MainActivity activity, android.view.View previousView, android.view.View nextView) {
        this.kind = 0;
        this.target = target;
        this.activity = activity;
        this.previousView = previousView;
        this.nextView = nextView;
    }

    @Override
    public boolean onKey(android.view.View v, int keyCode, android.view.KeyEvent event) {
        switch (kind) {
            case 0: {
                android.view.View first = (android.view.View) target;
                com.torlavio.tv.MainActivity activity = (com.torlavio.tv.MainActivity) this.activity;
                android.view.View last = (android.view.View) previousView;
                android.view.View trailing = nextView;
                int i = com.torlavio.tv.MainActivity.DEFAULT_FLAG;
                // Only key-down is handled in this branch; up events return false so that a click
                // fires once per press.
                if (event.getAction() != android.view.KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == android.view.KeyEvent.KEYCODE_ENTER
                        || keyCode == android.view.KeyEvent.KEYCODE_BUTTON_A
                        || keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    first.performClick();
                    return true;
                }
                switch (keyCode) {
                    case android.view.KeyEvent.KEYCODE_DPAD_UP:
                        return true;
                    case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
                        activity.focusContent();
                        return true;
                    case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left goes to the activity's restoreFocus when navHome exists, and to the
                        // previous view only when navHome is null; if both are null the key is
                        // still consumed.
                        if (activity.navHome != null) {
                            activity.restoreFocus();
                        } else if (last != null) {
                            last.requestFocus();
                        }
                        return true;
                    case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right moves to the following button when there is one; at the end of the
                        // row the key is consumed so focus stays put.
                        if (trailing != null) {
                            trailing.requestFocus();
                        }
                        return true;
                    case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
                        first.performClick();
                        return true;
                    default:
                        return false;
                }
            }
            default:
                // Kind 1 is only set by the second constructor, so these casts match the types
                // stored there; key-action filtering is left entirely to onItemKey.
                return DispositivosDialogHelper$mostrar$adapter$1.onItemKey((androidx.recyclerview.widget.RecyclerView.ViewHolder) this.target,
                        (DispositivosDialogHelper$mostrar$adapter$1) previousView, (android.widget.Button) nextView, (android.widget.ImageView) this.activity, v, keyCode, event);
        }
    }

    /**
     * Constructor for device-dialog rows, reusing the kind 0 field names: previousView carries the
     * adapter, nextView a button and activity an ImageView.
     */
    public MainKeyListener(androidx.recyclerview.widget.RecyclerView.ViewHolder target, DispositivosDialogHelper$mostrar$adapter$1 previousView, android.widget.Button nextView, android.widget.ImageView activity) {
        this.kind = 1;
        this.target = target;
        this.previousView = previousView;
        this.nextView = nextView;
        this.activity = activity;
    }
}
