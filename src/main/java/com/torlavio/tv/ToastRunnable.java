/*
 * Lets background work report a SettingsActivity result on the UI thread through a kind code.
 * Codes 0 and 1 report failure or success in removing a device, and 2 reports a failed
 * active-session fetch. Any other value reports that no sessions were found.
 */
package com.torlavio.tv;

import android.widget.Toast;

/**
 * Shows one of the device-removal / active-session result toasts on {@link SettingsActivity},
 * selected by {@code kind}.
 */
public final class ToastRunnable implements Runnable {

  public final int kind;
  public final SettingsActivity activity;

  public ToastRunnable(SettingsActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Toast.makeText(activity, "Error del servidor al eliminar dispositivo.", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(activity, "Dispositivo eliminado con \u00e9xito.", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(activity, "Error del servidor al obtener sesiones activas.", Toast.LENGTH_SHORT).show();
                break;
            // Every kind outside 0 to 2, including negatives, lands here.
            default:
                Toast.makeText(activity, "No se encontraron sesiones activas.", Toast.LENGTH_SHORT).show();
        }
    }

}
