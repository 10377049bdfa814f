/*
 * Wraps an AdsMediaSource and one of its ComponentListeners in a Runnable, so that a call to one
 * of two static AdsMediaSource methods can be handed off and run later.
 */
package com.google.android.exoplayer2.source.ads;

public final class c_2 implements Runnable {
    // Selects which AdsMediaSource callback run() invokes.
    public final int a;
    public final AdsMediaSource.ComponentListener c;
    public final AdsMediaSource b;

    public c_2(AdsMediaSource adsMediaSource, AdsMediaSource.ComponentListener componentListener, int kind) {
        this.a = kind;
        this.b = adsMediaSource;
        this.c = componentListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only kind 0 calls c; every other value, not just 1, falls to the default and calls b.
        switch (this.a) {
            case 0:
                AdsMediaSource.c(this.b, this.c);
                return;
            default:
                AdsMediaSource.b(this.b, this.c);
                return;
        }
    }
}
