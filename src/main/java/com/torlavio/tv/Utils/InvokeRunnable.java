/*
 * Runnable that calls ChannelDetailsUpdater.invoke(null) when run; mode picks a switch branch, and
 * both branches make that same call.
 */
package com.torlavio.tv.Utils;

public final class InvokeRunnable implements Runnable {
    public final int mode;
    public final ChannelDetailsUpdater updater;

    public InvokeRunnable(ChannelDetailsUpdater channelDetailsUpdater, int i) {
        mode = i;
        updater = channelDetailsUpdater;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0:
                updater.invoke(null);
                return;
            default:
                updater.invoke(null);
                return;
        }
    }
}
