package com.torlavio.tv;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * Volley StringRequest subclass that adds no behavior and passes the method, URL and both
 * listeners straight to StringRequest.
 */
public final class RetryStringRequest extends StringRequest {
    public RetryStringRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
