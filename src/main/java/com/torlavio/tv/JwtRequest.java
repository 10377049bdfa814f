package com.torlavio.tv;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley GET request for a CDN token, sent with the JWT as a bearer token; the answer is handed
 * on as a String.
 */
public final class JwtRequest extends StringRequest {

  public final String jwt;

  @SuppressWarnings({"unchecked", "rawtypes"})
  public JwtRequest(String url, String jwt, Response.Listener listener,
      Response.ErrorListener errorListener) {
    // Always a GET; the JWT is only sent in the header.
    super(Method.GET, url, listener, errorListener);
    this.jwt = jwt;
  }

  @Override
  public final Map<String, String> getHeaders() {
    // A new map on every call, holding only Authorization.
    Map<String, String> headers = new HashMap<>();
    headers.put("Authorization", "Bearer " + jwt);
    return headers;
  }
}
