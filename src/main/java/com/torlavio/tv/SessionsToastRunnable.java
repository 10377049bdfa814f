/*
 * UI-thread toasts for the active-sessions lookup. Mode 0 reports a server error, and any other
 * mode reports that no sessions were found. The source's owner is cast to Login, so it must be a
 * Login or the cast throws ClassCastException.
 */
package com.torlavio.tv;

import android.widget.Toast;
import callbacks.VolleyResponseSource;

public final class SessionsToastRunnable implements Runnable {
    public final int mode;
    public final VolleyResponseSource source;

    public SessionsToastRunnable(VolleyResponseSource source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Toast.makeText((Login) source.owner, "Error del servidor al obtener sesiones activas.", Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText((Login) source.owner, "No se encontraron sesiones activas.", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
