package com.torlavio.tv;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The Volley error listener of the device-removal request, which only logs the error.
 */
public final class DeviceRemovalErrorListener implements Response.ErrorListener {
    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError volleyError) {
        // The error is only logged; nothing is shown to the user.
        Log.d("Error", volleyError.toString());
    }
}
