/*
 * Shows a short toast on the settings screen for a failed network step. The IOException message is
 * prefixed with a Spanish label chosen by kind: 0 for device removal, any other value for the
 * active-sessions lookup.
 */
package com.torlavio.tv;

import android.widget.Toast;

// Runnable que muestra un toast con el mensaje de error IOException
public final class ErrorToastRunnable implements Runnable {
    public final int kind;
    public final SettingsActivity activity;
    public final java.io.IOException error;

    public ErrorToastRunnable(SettingsActivity activity, java.io.IOException error, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.error = error;
    }

    /**
     * As a Runnable it can be posted to the UI thread after the exception is caught elsewhere; a
     * null getMessage is printed as "null" by string concatenation.
     */
    @Override
    public void run() {
        switch (kind) {
            case 0: {
                String message = "Error al eliminar dispositivo: " + error.getMessage();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                String message = "Error obteniendo sesiones activas: " + error.getMessage();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
