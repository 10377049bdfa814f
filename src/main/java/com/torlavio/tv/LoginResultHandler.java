/*
 * Runs on the UI thread after a successful HTTP login reply and acts on the server's message. Too
 * many devices triggers a lookup of active sessions. An expired account is logged out and its
 * stored data wiped. An active device or a new login saves the session, opens MainActivity and
 * remembers the email. Any other message is treated as bad credentials.
 */
package com.torlavio.tv;

import android.widget.Toast;
import android.content.SharedPreferences;

import com.torlavio.tv.Utils.SecureEndpoints;

import callbacks.VolleyResponseSource;
import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

public final class LoginResultHandler implements Runnable {
    public final LoginCallback callback;
    public final String loginMessage;
    public final JSONObject responseObject;
    public final String listaTv;
    public final String deportesTv;
    public final String moviesTv;
    public final String seriesTv;
    public final String decryptedIv;
    public final String decryptedIv2;

    public LoginResultHandler(LoginCallback loginCallback, String loginMessage, JSONObject responseObject, String listaTv, String deportesTv, String moviesTv, String seriesTv, String decryptedIv, String decryptedIv2) {
        this.callback = loginCallback;
        this.loginMessage = loginMessage;
        this.responseObject = responseObject;
        this.listaTv = listaTv;
        this.deportesTv = deportesTv;
        this.moviesTv = moviesTv;
        this.seriesTv = seriesTv;
        this.decryptedIv = decryptedIv;
        this.decryptedIv2 = decryptedIv2;
    }

    @Override
    public final void run() {
        Login login = callback.login;
        // Loading ends before the branch, so the inputs are enabled again on every outcome,
        // including the one that starts another request.
        Login.setLoadingState(login, false);
        // loginMessage comes from optString with an empty default, so it is never null here; a
        // missing message falls to the default case.
        switch (loginMessage) {
            case "dispositivos_superados": {
                Toast.makeText(login, "L\u00edmite de dispositivos alcanzado. Cargando sesiones activas...", Toast.LENGTH_SHORT).show();
                String email = login.savedEmail;
                String url = SecureEndpoints.getURL_SESIONES_ACTIVAS();
                // Only the email is posted as correo. The reply is handled by VolleyResponseSource
                // with code 24 on the same shared HTTP client.
                FormBody body = new FormBody.Builder().add("correo", email).build();
                Request request = new Request.Builder().url(url).post(body).build();
                login.httpClient.newCall(request).enqueue(new VolleyResponseSource(login, 24));
                return;
            }
            case "usuario_vencido": {
                Toast.makeText(login, "Cuenta expirada, por favor comun\u00edcate con tu proveedor.", Toast.LENGTH_SHORT).show();
                PrefsStore store = PrefsStore.Companion.getInstance(login);
                // Clears the logged-in flag and wipes every stored user value, leaving the user on
                // the login screen.
                store.getPrefsLogin().edit().putString("isLogged", "0").commit();
                store.getPrefsUser().edit().clear().commit();
                return;
            }
            case "dispositivo_activo": {
                Toast.makeText(login, "\u00a1Hola de nuevo!", Toast.LENGTH_SHORT).show();
                // saveSessionAndOpen calls finish first, but finish only schedules the activity's
                // end, so writing correo_login afterwards still works. This branch differs from
                // success_login only in its toast.
                login.saveSessionAndOpen(responseObject, listaTv, deportesTv, moviesTv, seriesTv, decryptedIv, decryptedIv2);
                SharedPreferences.Editor editor = login.getSharedPreferences("preferenciasUserLogin", android.content.Context.MODE_PRIVATE).edit();
                editor.putString("correo_login", login.savedEmail);
                editor.commit();
                return;
            }
            case "success_login": {
                Toast.makeText(login, "Sesi\u00f3n iniciada exitosamente...", Toast.LENGTH_SHORT).show();
                login.saveSessionAndOpen(responseObject, listaTv, deportesTv, moviesTv, seriesTv, decryptedIv, decryptedIv2);
                SharedPreferences.Editor editor = login.getSharedPreferences("preferenciasUserLogin", android.content.Context.MODE_PRIVATE).edit();
                editor.putString("correo_login", login.savedEmail);
                editor.commit();
                return;
            }
            default:
                // Also covers the empty message from a reply that carried no message field.
                Toast.makeText(login, "Usuario o contrase\u00f1a inv\u00e1lida.", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
