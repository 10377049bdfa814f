/*
 * Defers one of two static calls behind a single Runnable: kind 0 gives an AdPrepareListener a
 * media period id and an IOException, and any other kind gives a ServerSideAdInsertionMediaSource
 * a request and a Timeline.
 */
package com.google.android.exoplayer2.source.ads;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;

import adinsertion.AdInsertionRequest;

public final class d_2 implements Runnable {
    /**
     * These fields are typed Object so that one class serves both cases; run() casts them, so
     * arguments that do not fit the kind fail with a ClassCastException when run() executes, not
     * at construction.
     */
    public final Object b;
    public final Object c;
    public final Object d;
    // Selects which callback run() invokes.
    public final int a;

    public d_2(Object target, Object first, Object second, int kind) {
        this.a = kind;
        this.b = target;
        this.c = first;
        this.d = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.a) {
            case 0:
                AdsMediaSource.AdPrepareListener.b((AdsMediaSource.AdPrepareListener) this.b, (MediaSource.MediaPeriodId) this.c, (IOException) this.d);
                return;
            default:
                ServerSideAdInsertionMediaSource.a((ServerSideAdInsertionMediaSource) this.b, (AdInsertionRequest) this.c, (Timeline) this.d);
                return;
        }
    }
}
