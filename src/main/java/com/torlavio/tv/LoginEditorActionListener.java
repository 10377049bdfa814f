/*
 * Lets the keyboard submit the login form: a Done or Go action, or an Enter key press, acts like
 * tapping the login button.
 */
package com.torlavio.tv;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    public final Login login;

    public LoginEditorActionListener(Login login) {
        this.login = login;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Acción Done o Go del teclado, o tecla Enter pulsada (ACTION_DOWN)
        if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_GO
                && (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER || keyEvent.getAction() != KeyEvent.ACTION_DOWN)) {
            return false;
        }
        // performClick runs the button's own click listener, so keyboard and tap share one login
        // path; returning true consumes the event.
        login.loginButton.performClick();
        return true;
    }
}
