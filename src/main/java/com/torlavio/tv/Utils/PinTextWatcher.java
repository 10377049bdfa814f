/*
 * Text watcher for a four-digit PIN dialog. After every edit it sets a ProgressBar to the text
 * length. When exactly four characters are present, it checks the code with PinCodes.accepts. An
 * accepted code dismisses the dialog and starts the stored intent; a rejected one shows a toast,
 * shakes the field and resets both the text and the progress.
 */
package com.torlavio.tv.Utils;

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

public final class PinTextWatcher implements TextWatcher {
    public final Context context;
    public final Intent intent;
    public final EditText editText;
    public final AlertDialog dialog;
    public final ProgressBar progressBar;

    public PinTextWatcher(ProgressBar progressBar, AlertDialog dialog, Context context, Intent intent, EditText editText) {
        this.progressBar = progressBar;
        this.dialog = dialog;
        this.context = context;
        this.intent = intent;
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String code = String.valueOf(editable);
        // Progress equals the character count; for example, two typed digits set it to 2.
        progressBar.setProgress(code.length());
        // Once four digits are typed, either accepted code opens the target screen
        if (code.length() == 4) {
            if (!PinCodes.accepts(context, code)) {
                Toast.makeText(context, "Código incorrecto...", Toast.LENGTH_SHORT).show();
                Animation shake = AnimationUtils.loadAnimation(context, com.torlavio.tv.R.anim.shake);
                editText.startAnimation(shake);
                // Clearing fires afterTextChanged again with length 0, which already sets progress
                // to 0; the explicit reset that follows repeats it.
                editText.getText().clear();
                progressBar.setProgress(0);
                return;
            }
            dialog.dismiss();
            context.startActivity(intent);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
