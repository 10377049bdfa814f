/*
 * Runnable that passes its stored category list to onSuccess; ListLoadRunnable posts it to
 * AnimeListLoader.mainHandler so the callback runs on that handler's thread.
 */
package com.torlavio.tv.Utils;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ListCallbackRunnable implements Runnable {
    public final int kind;
    public final Function1 onSuccess;
    public final List categories;

    public ListCallbackRunnable(Function1 onSuccess, List categories, int kind) {
        this.kind = kind;
        this.onSuccess = onSuccess;
        this.categories = categories;
    }

    @Override
    public final void run() {
        this.onSuccess.invoke(this.categories);
    }
}
