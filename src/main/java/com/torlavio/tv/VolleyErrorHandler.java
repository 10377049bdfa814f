/*
 * Volley error listener for the two token-based requests: kind 0 covers jwtToken and the
 * "jwt_cache" preferences, and any other kind covers jwtNowToken and "jwt_cache_now". On an
 * authorisation-style HTTP status it clears the matching token, its expiry and the whole
 * preferences file. It then always reports "" to callback, so the caller sees the same empty
 * result for every failure.
 */
package com.torlavio.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import kotlin.jvm.functions.Function1;

public final class VolleyErrorHandler implements Response.ErrorListener {
    public final int kind;
    public final PlayerActivity activity;
    public final Function1 callback;

    public VolleyErrorHandler(PlayerActivity activity, Function1 callback, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        switch (this.kind) {
            case 0:
                // 🔐 Manejo de 401, 403, 404 o 430
                NetworkResponse response = volleyError.networkResponse;
                // networkResponse is null when no HTTP response arrived, such as on a timeout or
                // with no connection, so only the callback runs.
                if (response != null) {
                    int status = response.statusCode;
                    if (status == 401 || status == 430 || status == 403 || status == 404) {
                        // ⚠️ Token inválido → limpiar memoria y disco
                        Log.d("FLOW", "JWT inválido -> limpiando cache y reintentando...");
                        activity.jwtToken = null;
                        activity.jwtExpiry = 0L;

                        SharedPreferences prefs = activity.getSharedPreferences("jwt_cache", Context.MODE_PRIVATE);
                        // clear wipes every key in that preferences file, and apply writes the
                        // change to disk asynchronously.
                        prefs.edit().clear().apply();

                        Log.e("JWT", "Token borrado por error 401/403");
                    }
                }

                // Siempre devolver vacío si hay error
                volleyError.printStackTrace();
                callback.invoke("");
                return;
            default:
                // 🔐 Manejo de 401 o 403
                NetworkResponse response2 = volleyError.networkResponse;
                if (response2 != null) {
                    int status2 = response2.statusCode;
                    // This branch reacts only to 401 and 403; 404 and 430 just report "".
                    if (status2 == 401 || status2 == 403) {
                        // ⚠️ Token inválido → limpiar memoria y disco
                        activity.jwtNowToken = null;
                        activity.jwtNowExpiry = 0L;

                        SharedPreferences prefs2 = activity.getSharedPreferences("jwt_cache_now", Context.MODE_PRIVATE);
                        prefs2.edit().clear().apply();

                        Log.e("JWT NOW", "Token borrado por error 401/403");
                        Log.d("EXPRESS", "JWT INVALIDO");
                    }
                }

                // Siempre devolver vacío si hay error
                volleyError.printStackTrace();
                callback.invoke("");
                return;
        }
    }
}
