package com.torlavio.tv;

// Runnable que solicita el foco para un botón
public final class FocusRequestRunnable implements Runnable {
    public final int kind;
    public final android.widget.Button button;

    /**
     * The kind value does not change what run() does.
     */
    public FocusRequestRunnable(android.widget.Button button, int kind) {
        this.kind = kind;
        this.button = button;
    }

    @Override
    public void run() {
        android.view.View button = this.button;
        // Every kind only requests focus; the cases differ only in a local value that is never
        // read.
        switch (kind) {
            case 0: {
                int i = com.torlavio.tv.MainActivity.DEFAULT_FLAG;
                button.requestFocus();
                return;
            }
            case 1: {
                int i = com.torlavio.tv.MainActivity.DEFAULT_FLAG;
                button.requestFocus();
                return;
            }
            case 2: {
                int i = com.torlavio.tv.SettingsActivity.NO_FLAGS;
                button.requestFocus();
                return;
            }
            default: {
                button.requestFocus();
                return;
            }
        }
    }
}
