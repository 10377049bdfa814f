/*
 * Checks the PIN as the user types. The bar follows the number of digits typed. At exactly four
 * digits, PinCodes.accepts decides whether to open the stored intent or to reset the field.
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
 * Watches the 4-digit PIN input.
 *
 * <p>Unlike {@link PinEntryWatcher} it accepts two codes, the {@link PinCodes} settings.
 */
public final class DualPinWatcher implements TextWatcher {

  public final ProgressBar progressBar;
  public final AlertDialog dialog;
  public final Context context;
  public final Intent intent;
  public final EditText pinField;

  public DualPinWatcher(ProgressBar progressBar, AlertDialog dialog,
      Context context, Intent intent, EditText pinField) {
    this.progressBar = progressBar;
    this.dialog = dialog;
    this.context = context;
    this.intent = intent;
    this.pinField = pinField;
  }

  @Override
  public final void afterTextChanged(Editable s) {
    String pin = String.valueOf(s);
    // Progress equals the typed length, so three digits set it to 3 and a deletion lowers it.
    progressBar.setProgress(pin.length());
    // Any length other than 4 only moves the bar and never checks the code.
    if (pin.length() == 4) {
      // The match rule is not in this class; it lives entirely in PinCodes.accepts for this
      // context.
      if (PinCodes.accepts(context, pin)) {
        dialog.dismiss();
        context.startActivity(intent);
      } else {
        Toast.makeText(context, "Codigo incorrecto...", Toast.LENGTH_SHORT).show();
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        pinField.startAnimation(shake);
        // Clearing the text fires this watcher again with empty text, which also sets progress to
        // 0.
        pinField.getText().clear();
        progressBar.setProgress(0);
      }
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
