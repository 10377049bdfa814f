/*
 * Checks a four-character code as the user types it into a dialog. When the code is accepted, it
 * closes the dialog and starts the intent it was given. A progress bar mirrors how many characters
 * have been typed, and a rejected code shakes the field and clears it for another try.
 */
package com.torlavio.tv.AdapterBuscador;

import android.widget.Toast;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import com.torlavio.tv.Utils.PinCodes;

public final class PinCodeTextWatcher implements TextWatcher {
    public final ProgressBar progressBar;
    public final AlertDialog dialog;
    public final Context context;
    public final Intent intent;
    public final EditText editText;
    public PinCodeTextWatcher(ProgressBar progressBar, AlertDialog dialog, Context context, Intent intent, EditText editText) {
        this.progressBar = progressBar;
        this.dialog = dialog;
        this.context = context;
        this.intent = intent;
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String pin = String.valueOf(editable);
        progressBar.setProgress(pin.length());
        // Only an exact length of 4 is checked; shorter or longer text just updates the progress
        // bar.
        if (pin.length() == 4) {
            if (PinCodes.accepts(this.context, pin)) {
                this.dialog.dismiss();
                this.context.startActivity(this.intent);
            } else {
                Toast.makeText(this.context, "Codigo incorrecto...", Toast.LENGTH_SHORT).show();
                Animation shake = AnimationUtils.loadAnimation(this.context, com.torlavio.tv.R.anim.shake);
                editText.startAnimation(shake);
                // Clearing the text fires afterTextChanged again with an empty string, which sets
                // progress to 0 and, having length 0, does not recheck.
                editText.getText().clear();
                progressBar.setProgress(0);
            }
        }
    }
    @Override public final void beforeTextChanged(CharSequence text, int start, int count, int after) { }
    @Override public final void onTextChanged(CharSequence text, int start, int before, int count) { }
}
