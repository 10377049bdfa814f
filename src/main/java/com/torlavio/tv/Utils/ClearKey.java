/*
 * Builds an ExoPlayer DRM session manager for the ClearKey scheme. It POSTs an empty octet-stream
 * body to a license URL, reads the first entry of the JSON "keys" array, and joins two
 * CryptoUtils.decryptAES2 results into one key string. That string goes to a
 * LocalMediaDrmCallback. Every failure path logs or falls through and returns null, so callers
 * must handle a null manager.
 */
package com.torlavio.tv.Utils;

import android.content.Context;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.LocalMediaDrmCallback;

import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ClearKey {
    private final OkHttpClient http;
    private final Context context;

    /**
     * Only the application context is kept, so this helper does not hold on to an Activity.
     */
    public ClearKey(Context context, OkHttpClient okHttpClient) {
        this.context = context.getApplicationContext();
        http = okHttpClient;
    }

    /**
     * Blocks on OkHttp's execute(), so on Android it must run off the main thread. It returns null
     * for any scheme other than "clearkey" (case-insensitive), a null URL, a non-2xx status, an
     * empty key list or any exception.
     */
    public DefaultDrmSessionManager create(String drmScheme, String licenseUrl) {
        try {
            if (drmScheme != null) {
                if ("clearkey".equalsIgnoreCase(drmScheme)) {
                    if (licenseUrl != null) {
                        Request request = new Request.Builder().url(licenseUrl).post(RequestBody.create(new byte[0], MediaType.parse("application/octet-stream"))).build();
                        Response response = http.newCall(request).execute();
                        if (response.isSuccessful() && response.body() != null) {
                            String body = response.body().string();
                            // The body is read into a string before close, because a response body
                            // cannot be read after it is closed.
                            response.close();
                            JSONArray keys = new JSONObject(body).getJSONArray("keys");
                            if (keys.length() == 0) {
                                Log.e("ClearKey", "No hay keys en respuesta");
                                return null;
                            }
                            // Only the first key object is used; any further entries are ignored.
                            JSONObject key = keys.getJSONObject(0);
                            String keyValue = ("" + CryptoUtils.decryptAES2(context, key.getString("")) + "") + CryptoUtils.decryptAES2(context, key.getString("")) + "";
                            // LocalMediaDrmCallback answers every key request with these fixed
                            // UTF-8 bytes, so the license server is not contacted again during
                            // playback.
                            return new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(C.CLEARKEY_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER).build(new LocalMediaDrmCallback(keyValue.getBytes(StandardCharsets.UTF_8)));
                        }
                        response.close();
                        Log.e("ClearKey", "HTTP Error: " + response.code());
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ClearKey", "Error generando DRM", e);
            return null;
        }
        return null;
    }
}
