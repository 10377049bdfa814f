/*
 * UI-thread follow-up to a device removal request. Mode 0 shows a server error. Any other mode
 * confirms the removal, puts the login screen back into its loading state and sends the login
 * again with the stored email, password, device id and model.
 */
package com.torlavio.tv;

import android.widget.Toast;

public final class DeviceRemovalRunnable implements Runnable {
    public final int mode;
    public final LoginCallback callback;

    public DeviceRemovalRunnable(LoginCallback loginCallback, int i) {
        this.mode = i;
        this.callback = loginCallback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Toast.makeText(callback.login, "Error del servidor al eliminar dispositivo.", Toast.LENGTH_SHORT).show();
                return;
            default: {
                Login login = callback.login;
                Toast.makeText(login, "Dispositivo eliminado con \u00e9xito.", Toast.LENGTH_SHORT).show();
                Login.setLoadingState(login, true);
                login.requestLogin(login.savedEmail, login.savedPassword, login.androidId, login.deviceModel);
                return;
            }
        }
    }
}
