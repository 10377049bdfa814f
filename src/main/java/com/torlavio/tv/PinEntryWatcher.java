/*
 * Gates an intent behind a single four-digit code from PinCodes.primary. Every edit updates the
 * bar, and a full entry either opens the target or resets the input for another try.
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
 * Watches the 4-digit PIN input: on the right code it closes the dialog and starts the target
 * activity, otherwise it shows an error, shakes the field and clears it.
 */
public final class PinEntryWatcher implements TextWatcher {

    public final ProgressBar progressBar;
    public final AlertDialog dialog;
    public final Context context;
    public final Intent intent;
    public final EditText pinField;

    public PinEntryWatcher(ProgressBar progressBar, AlertDialog dialog,
                             Context context, Intent intent, EditText pinField) {
        this.progressBar = progressBar;
        this.dialog = dialog;
        this.context = context;
        this.intent = intent;
        this.pinField = pinField;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String text = String.valueOf(editable);
        // Progress follows the length on every edit. Typing 1 then 2 sets it to 1, then 2.
        this.progressBar.setProgress(text.length());
        // Only a four-character entry is compared; other lengths just move the bar.
        if (text.length() == 4) {
            // String.equals is exact and case-sensitive, and the primary code is fetched again for
            // each full entry. If it is null, the entry counts as wrong.
            if (text.equals(PinCodes.primary(context))) {
                dialog.dismiss();
                // The intent starts from the watcher's own context after the dialog is dismissed.
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "C\u00f3digo incorrecto...", Toast.LENGTH_SHORT).show();
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
                this.pinField.startAnimation(animation);
                // Clearing the text fires this watcher again with empty text, which already sets
                // the bar to 0 before the explicit reset below.
                this.pinField.getText().clear();
                this.progressBar.setProgress(0);
            }
        }
    }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
