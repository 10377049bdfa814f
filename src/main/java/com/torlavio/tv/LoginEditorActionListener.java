package com.torlavio.tv;

import android.view.KeyEvent;
import android.widget.TextView;

public final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    public final Login login;

    public LoginEditorActionListener(Login login) {
        this.login = login;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Acción Done (6) o Go (2) del teclado, o tecla Enter (66) pulsada (ACTION_DOWN)
        if (i != 6 && i != 2 && (keyEvent == null || keyEvent.getKeyCode() != 66 || keyEvent.getAction() != 0)) {
            return false;
        }
        // Reuses the button's click handler, so keyboard submit and tap run the same login path.
        login.loginButton.performClick();
        return true;
    }
}
