package com.google.android.exoplayer2.source.ads;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torlavio.tv.PlayerActivity;
import com.torlavio.tv.SettingsActivity;
import com.torlavio.tv.Verificaciones;

/**
 * The Volley listeners that log the device-removal requests' answers, by kind: 27 the answer and 28
 * the error from the settings, 29 the answer from the session checks. (The other interfaces of this
 * merged class only forwarded into libraries' internals and are gone.)
 */
public final class a_2 implements Response.ErrorListener, Response.Listener {
    // Selects which target each callback forwards to.
    public final int a;

    /**
     * The kind is fixed at construction and never changes, so one instance always routes each
     * callback the same way.
     */
    public a_2(int kind) {
        this.a = kind;
    }

    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError volleyError) {
        // Kind 26 only prints the stack trace; all other kinds log the error text at debug level
        // under the tag "Error".
        switch (this.a) {
            case 26:
                // This read only touches the field; the value is never used.
                int defaultIndex = PlayerActivity.DEFAULT_INDEX;
                volleyError.printStackTrace();
                break;
            default:
                int noFlags = SettingsActivity.NO_FLAGS;
                Log.d("Error", volleyError.toString());
                break;
        }
    }

    @Override // com.android.volley.Response.Listener
    public void onResponse(Object obj) {
        int kind = this.a;
        // The cast expects a String response; any other payload type throws ClassCastException.
        String str = (String) obj;
        // Both branches log the same message under the same tag; only the unused field read
        // differs.
        switch (kind) {
            case 27:
                int noFlags = SettingsActivity.NO_FLAGS;
                Log.d("Usuario eliminado", str);
                break;
            default:
                int defaultCode = Verificaciones.DEFAULT_CODE;
                Log.d("Usuario eliminado", str);
                break;
        }
    }
}
