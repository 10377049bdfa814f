/*
 * Sends a user and a device id as form parameters on a Volley POST. Volley calls getHeaders and
 * getParams when it sends the request, and it form-encodes the returned params into the body.
 */
package com.torlavio.tv;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley POST request that sends the {@code usuario} and {@code id_dispositivo} form fields
 * with a fixed {@code User-Agent} header.
 */
public final class PostStringRequest extends StringRequest {

  public final String user;
  public final String deviceId;

  public PostStringRequest(
      String url,
      String user,
      String deviceId,
      Response.Listener<String> listener,
      Response.ErrorListener errorListener) {
    super(Method.POST, url, listener, errorListener);
    this.user = user;
    this.deviceId = deviceId;
  }

  @Override
  public final Map<String, String> getHeaders() {
    // A new map is built on each call, carrying just the fixed User-Agent value.
    Map<String, String> headers = new HashMap<>();
    headers.put("User-Agent", "okhttp/4.12.0");
    return headers;
  }

  @Override
  public final Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    // The server reads these key names. The okhttp device check in LicenseCheckRunnable sends the
    // device id as android_id instead.
    params.put("usuario", user);
    params.put("id_dispositivo", deviceId);
    return params;
  }
}
