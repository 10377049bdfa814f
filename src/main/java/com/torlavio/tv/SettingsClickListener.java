/*
 * Routes settings button clicks by kind: 0 and 4 act as Back, 2 and 3 open the confirm dialog, and
 * any other kind, such as 1, opens the options dialog.
 */
package com.torlavio.tv;

// Click de los botones de Settings
public final class SettingsClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (kind) {
            case 0:
            case 4:
                activity.onBackPressed();
                return;
            case 2:
            case 3:
                activity.showConfirmDialog();
                return;
            // The default branch also catches unexpected kinds such as 5 or -1.
            default:
                activity.showOptionsDialog();
        }
    }
}
