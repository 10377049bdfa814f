/*
 * Unlocks an intent once a four-digit entry equals the PinCodes primary code for this context. Any
 * other full entry is rejected, and the field and bar start over at zero.
 */
package com.torlavio.tv;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.torlavio.tv.Utils.PinCodes;

/**
 * Watches the 4-digit PIN input and accepts the primary {@link PinCodes} code; the body matches
 * {@link PinEntryWatcher}.
 */
public final class PinLockWatcher implements TextWatcher {

    public final ProgressBar progressBar;
    public final AlertDialog dialog;
    public final Context context;
    public final Intent intent;
    public final EditText pinField;

    public PinLockWatcher(ProgressBar progressBar, AlertDialog dialog,
                            Context context, Intent intent, EditText pinField) {
        this.progressBar = progressBar;
        this.dialog = dialog;
        this.context = context;
        this.intent = intent;
        this.pinField = pinField;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        final String pin = String.valueOf( editable );
        // Bar progress equals the digit count, for example 4 just before the check runs.
        this.progressBar.setProgress(pin.length());
        // Shorter or longer input never reaches the comparison.
        if ( pin.length() == 4 ) {
            // The comparison is exact string equality against a freshly read primary code; a null
            // code never matches.
            if ( pin.equals(PinCodes.primary(this.context))) {
                this.dialog.dismiss();
                // Launches the stored intent from the stored context once the dialog is gone.
                this.context.startActivity(this.intent);
            } else {
                Toast.makeText(this.context, "C\u00f3digo incorrecto...", Toast.LENGTH_SHORT).show();
                Animation shake = AnimationUtils.loadAnimation(this.context, R.anim.shake);
                this.pinField.startAnimation(shake);
                // This clear re-enters afterTextChanged with an empty string, which already zeroes
                // the bar.
                this.pinField.getText().clear();
                // Explicit reset to 0, matching the empty field.
                this.progressBar.setProgress(0);
            }
        }
    }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
