package com.torlavio.tv;

import android.content.DialogInterface;

/**
 * Clears trackDialogOpen so the track dialog can be opened again after it closes.
 */
public final class TrackDialogDismissListener implements DialogInterface.OnDismissListener {
    public final PlayerActivity activity;

    public TrackDialogDismissListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.trackDialogOpen = false;
    }
}
