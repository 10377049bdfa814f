package com.torlavio.tv;

// OnDismissListener que detiene AppRuntime al cerrarse el dialog
public final class DialogDismissListener implements android.content.DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        // Every dismissal stops AppRuntime, whatever closed the dialog.
        com.torlavio.tv.Utils.AppRuntime.stop();
    }
}
