/*
 * Wraps a deferred static call in a Runnable: kind 0 gives an AdPrepareListener a media period id,
 * and any other kind gives a ComponentListener an AdPlaybackState.
 */
package com.google.android.exoplayer2.source.ads;

import com.google.android.exoplayer2.source.MediaSource;

public final class e_2 implements Runnable {
    public final Object b;
    public final Object c;
    // Selects which listener callback run() invokes.
    public final int a;

    /**
     * Unlike the other two runnables, this constructor takes the kind as its first argument.
     */
    public e_2(int kind, Object target, Object argument) {
        this.a = kind;
        this.b = target;
        this.c = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.a) {
            case 0:
                AdsMediaSource.AdPrepareListener.a((AdsMediaSource.AdPrepareListener) this.b, (MediaSource.MediaPeriodId) this.c);
                return;
            default:
                AdsMediaSource.ComponentListener.a((AdsMediaSource.ComponentListener) this.b, (AdPlaybackState) this.c);
                return;
        }
    }
}
