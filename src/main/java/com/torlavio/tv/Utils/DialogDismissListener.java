/*
 * Click listener that dismisses the dialog given at construction, whatever view the click came
 * from.
 */
package com.torlavio.tv.Utils;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final int kind;
    public final Dialog dialog;

    public DialogDismissListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
