package com.torlavio.tv.Utils;

import java.util.List;

/**
 * Posts a loaded category list to the success callback; kind is stored but not read here.
 */
public final class ListCallbackRunnable implements Runnable {
    public final int kind;
    public final F2.l_2 onSuccess;
    public final List categories;

    public ListCallbackRunnable(F2.l_2 onSuccess, List categories, int kind) {
        this.kind = kind;
        this.onSuccess = onSuccess;
        this.categories = categories;
    }

    @Override
    public final void run() {
        this.onSuccess.invoke(this.categories);
    }
}
