/*
 * Runnable that calls its stored two-argument callback with an empty string as the first argument.
 */
package com.torlavio.tv.Utils;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final F2.p callback;

    public CallbackRunnable(F2.p function2, int kind) {
        this.kind = kind;
        this.callback = function2;
    }

    @Override
    public final void run() {
        callback.invoke("", v2.s_2.a);
    }
}
