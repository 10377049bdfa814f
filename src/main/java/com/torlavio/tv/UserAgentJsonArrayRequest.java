/*
 * Volley JSON array request whose headers are replaced with a single fixed User-Agent, so the
 * server sees an OkHttp-style client string instead of Volley's default.
 */
package com.torlavio.tv;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public final class UserAgentJsonArrayRequest extends JsonArrayRequest {
    @Override
    public final Map getHeaders() {
        Map headers = new HashMap<>();
        headers.put("User-Agent", "okhttp/4.12.0");
        return headers;
    }

    public UserAgentJsonArrayRequest(int method, String url, JSONArray jsonRequest, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
