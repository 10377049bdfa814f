package com.torlavio.tv;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Request method 1 is POST in Volley; the user and device id go in the form body through
 * getParams.
 */
public final class DeviceStringRequest extends StringRequest {
    public final String deviceId;
    public final String user;

    public DeviceStringRequest(String url, com.google.android.exoplayer2.source.ads.a_2 listener, GainmapWorkaroundProbe errorListener, String user, String deviceId) {
        super(1, url, listener, errorListener);
        this.user = user;
        this.deviceId = deviceId;
    }

    @Override // com.android.volley.Request
    public final Map getHeaders() {
        HashMap map = new HashMap();
        // Each request sends this fixed User-Agent in place of Volley's default one.
        map.put("User-Agent", "okhttp/4.12.0");
        return map;
    }

    @Override // com.android.volley.Request
    public final Map getParams() {
        HashMap map = new HashMap();
        map.put("usuario", this.user);
        map.put("id_dispositivo", this.deviceId);
        return map;
    }
}
