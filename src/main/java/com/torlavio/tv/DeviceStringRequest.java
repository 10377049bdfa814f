/*
 * Builds a Volley string request whose listener and error listener receive the response text or
 * the failure.
 */
package com.torlavio.tv;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A POST whose form body, through getParams, carries the user and device id.
 */
public final class DeviceStringRequest extends StringRequest {
    public final String deviceId;
    public final String user;

    public DeviceStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String user, String deviceId) {
        super(Method.POST, url, listener, errorListener);
        this.user = user;
        this.deviceId = deviceId;
    }

    @Override // com.android.volley.Request
    public final Map<String, String> getHeaders() {
        // A new map is built on each call and holds only a fixed User-Agent, replacing whatever
        // the superclass would return.
        HashMap<String, String> map = new HashMap<>();
        map.put("User-Agent", "okhttp/4.12.0");
        return map;
    }

    @Override // com.android.volley.Request
    public final Map<String, String> getParams() {
        // Keys are sent as written; the values come straight from the constructor arguments,
        // unchecked.
        HashMap<String, String> map = new HashMap<>();
        map.put("usuario", this.user);
        map.put("id_dispositivo", this.deviceId);
        return map;
    }
}
