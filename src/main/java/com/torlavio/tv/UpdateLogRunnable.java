/*
 * Writes a debug log line under the "Actualizacion" tag for an update check: kind 0 logs that the
 * app is up to date, and any other kind logs a connection error with the update server.
 */
package com.torlavio.tv;

// Runnable que loguea el resultado del check de actualización
public final class UpdateLogRunnable implements Runnable {
    public final int kind;

    public UpdateLogRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                android.util.Log.d("Actualizacion", "App actualizada a la \u00faltima versi\u00f3n...");
                return;
            }
            default: {
                android.util.Log.d("Actualizacion", "Error de conexi\u00f3n con el servidor de actualizaciones.");
                return;
            }
        }
    }
}
