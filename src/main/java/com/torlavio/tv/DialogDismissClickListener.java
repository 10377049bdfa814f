/*
 * Closes the dialog it was built with. Kinds 0 and 1 first call AppRuntime.stop; every other kind
 * only dismisses.
 */
package com.torlavio.tv;

// Click que cierra el dialog correspondiente
public final class DialogDismissClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final androidx.appcompat.app.AlertDialog dialog;

    public DialogDismissClickListener(androidx.appcompat.app.AlertDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onClick(android.view.View v) {
        // Kinds 0 and 1 share one path, while a value such as 2 skips the runtime stop entirely.
        switch (kind) {
            case 0:
            case 1:
                com.torlavio.tv.Utils.AppRuntime.stop();
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
        }
    }
}
