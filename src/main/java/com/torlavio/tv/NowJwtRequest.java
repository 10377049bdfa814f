package com.torlavio.tv;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Volley POST of a JSON body, sent with the "now" token as a bearer token; the answer is handed on
 * as a JSONObject.
 */
public final class NowJwtRequest extends JsonObjectRequest {

  public final String token;

  @SuppressWarnings({"unchecked", "rawtypes"})
  public NowJwtRequest(JSONObject body, String token, String url, Response.Listener listener,
      Response.ErrorListener errorListener) {
    // POST with the JSON body; the listener is handed the parsed JSONObject.
    super(Request.Method.POST, url, body, listener, errorListener);
    this.token = token;
  }

  @Override
  public final Map<String, String> getHeaders() {
    // A new map on each call, holding only the bearer header.
    Map<String, String> headers = new HashMap<>();
    headers.put("Authorization", "Bearer " + token);
    return headers;
  }
}
