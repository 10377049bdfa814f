package com.torlavio.tv;

import android.widget.Toast;
import callbacks.VolleyResponseSource;

public final class SessionsToastRunnable implements Runnable {
    public final int mode;
    public final VolleyResponseSource source;

    public SessionsToastRunnable(VolleyResponseSource volleyResponseSource, int i) {
        this.mode = i;
        this.source = volleyResponseSource;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Toast.makeText((Login) source.owner, "Error del servidor al obtener sesiones activas.", 0).show();
                return;
            default:
                Toast.makeText((Login) source.owner, "No se encontraron sesiones activas.", 0).show();
                return;
        }
    }
}
