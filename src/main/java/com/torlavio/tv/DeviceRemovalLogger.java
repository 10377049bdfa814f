package com.torlavio.tv;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The Volley listeners that log the device-removal requests' answers, by kind: 27 the answer and 28
 * the error from the settings, 29 the answer from the session checks.
 */
public final class DeviceRemovalLogger implements Response.ErrorListener, Response.Listener<String> {
    // Selects which target each callback forwards to.
    public final int kind;

    /**
     * The kind is fixed at construction and never changes, so one instance always routes each
     * callback the same way.
     */
    public DeviceRemovalLogger(int kind) {
        this.kind = kind;
    }

    /**
     * One instance can serve as both listeners of a request, since the class implements both
     * interfaces.
     */
    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError volleyError) {
        // Kind 26 only prints the stack trace; all other kinds log the error text at debug level
        // under the tag "Error".
        switch (this.kind) {
            case 26:
                volleyError.printStackTrace();
                break;
            default:
                Log.d("Error", volleyError.toString());
                break;
        }
    }

    /**
     * Volley delivers these callbacks on the main thread by default, so they must stay short.
     */
    @Override // com.android.volley.Response.Listener
    public void onResponse(String response) {
        // Every kind logs the same message under the same tag.
        Log.d("Usuario eliminado", response);
    }
}
