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
        button.requestFocus();
    }
}
