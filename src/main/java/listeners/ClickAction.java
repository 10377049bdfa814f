package listeners;

import android.view.View;
import android.widget.Toast;

import com.torlavio.tv.Login;

/**
 * Login's button (kind 3): reads the e-mail and password, keeps them for the retry after a device
 * is removed, shows the loading state and sends the sign-in request.
 */
public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final Login login;

    public ClickAction(Login login, int kind) {
        this.kind = kind;
        this.login = login;
    }

    @Override
    public final void onClick(View view) {
        String email = String.valueOf(login.emailInput.getText()).trim();
        String password = String.valueOf(login.passwordInput.getText()).trim();
        // Trimming comes first, so whitespace-only input counts as empty: nothing is sent and the
        // button stays enabled.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(login, "Ingrese su correo y contrase\u00f1a.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Kept before sending, so the retry after a device is removed resends these same trimmed
        // credentials.
        login.savedEmail = email;
        login.savedPassword = password;
        Login.setLoadingState(login, true);
        login.requestLogin(email, password, login.androidId, login.deviceModel);
    }
}
