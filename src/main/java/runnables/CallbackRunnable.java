package runnables;

import android.widget.Toast;

import com.torlavio.tv.Login;
import com.torlavio.tv.LoginCallback;

/** Kind 12: the sign-in server answered with an error status; the form is usable again. */
public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final LoginCallback callback;

    public CallbackRunnable(LoginCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Login login = callback.login;
        // Leaving the loading state first re-enables the form, so the user can retry after the
        // toast.
        Login.setLoadingState(login, false);
        Toast.makeText(login, "Error del servidor. Intente nuevamente.", Toast.LENGTH_SHORT).show();
    }
}
