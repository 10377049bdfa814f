/*
 * OkHttp callback shared by two requests and chosen by mode. Mode 0 handles the login validation
 * reply; any other mode handles a device removal reply. It runs on an OkHttp background thread, so
 * each outcome is handed to the Login activity's UI thread as a runnable and views are never
 * touched here.
 */
package com.torlavio.tv;

import com.torlavio.tv.Utils.CryptoUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import runnables.CallbackRunnable;
import app.tasks.UiActionRunnable;

public final class LoginCallback implements Callback {
    public final int mode;
    public final Login login;

    public LoginCallback(Login login, int mode) {
        this.mode = mode;
        this.login = login;
    }

    @Override
    public final void onFailure(Call call, IOException iOException) {
        // Network-level failures, such as no connection or a timeout, go to UiActionRunnable with
        // code 16 for login and 20 for device removal.
        switch (mode) {
            case 0:
                this.login.runOnUiThread(new UiActionRunnable(16, this, iOException));
                return;
            default:
                this.login.runOnUiThread(new UiActionRunnable(20, this, iOException));
                return;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        switch (mode) {
            case 0: {
                boolean successful = response.isSuccessful();
                // A non-2xx reply is closed without its body being read, and the UI is told
                // through CallbackRunnable code 12.
                if (!successful) {
                    response.close();
                    login.runOnUiThread(new CallbackRunnable(this, 12));
                } else {
                    try {
                        // string() reads the whole body and closes it, so the body can be read
                        // only once.
                        String responseBody = response.body().string();
                        // The reply must be a JSON object with a nested response object. Anything
                        // else throws and goes to UiActionRunnable code 17.
                        JSONObject responseObject = new JSONObject(responseBody).getJSONObject("response");
                        String message = responseObject.optString("message", "");
                        String listaTv = responseObject.optString("list", "");
                        String deportesTv = responseObject.optString("deportes", "");
                        String moviesTv = responseObject.optString("movies", "");
                        String seriesTv = responseObject.optString("series", "");
                        String encryptedIv = responseObject.optString("iv", "");
                        String encryptedIv2 = responseObject.optString("iv2", "");
                        // Missing fields become empty strings, so both decryptions still run with
                        // the api value as key. Any exception they throw takes the same code 17
                        // path as bad JSON.
                        String decryptionKey = responseObject.optString("api", "");
                        String decryptedIv = CryptoUtils.decryptWithApiKey(encryptedIv, decryptionKey);
                        String decryptedIv2 = CryptoUtils.decryptWithApiKey(encryptedIv2, decryptionKey);
                        login.runOnUiThread(new LoginResultHandler(this, message, responseObject, listaTv, deportesTv, moviesTv, seriesTv, decryptedIv, decryptedIv2));
                    } catch (Exception e) {
                        login.runOnUiThread(new UiActionRunnable(17, this, e));
                    }
                }
                return;
            }
            default: {
                boolean successful = response.isSuccessful();
                // Only the status code matters for a removal, so the response is closed at once
                // and mode 0 or 1 tells DeviceRemovalRunnable which toast to show.
                response.close();
                if (!successful) {
                    login.runOnUiThread(new DeviceRemovalRunnable(this, 0));
                } else {
                    login.runOnUiThread(new DeviceRemovalRunnable(this, 1));
                }
                return;
            }
        }
    }
}
