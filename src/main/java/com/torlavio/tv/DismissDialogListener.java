/*
 * Dismisses the dialog on any button click, whichever button was pressed.
 */
package com.torlavio.tv;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
