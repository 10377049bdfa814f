/*
 * Base activity that keeps a signed-in session checked while it is in the foreground. onResume
 * runs the security check, loads the saved email and the device ANDROID_ID, and logs out if either
 * is empty. Otherwise it starts license checks on background threads. It then schedules
 * sessionCheck after 25 s and heartbeatCheck after 30 s on their handlers, and onPause cancels
 * both. logout, removeDeviceAndLogout and clearSession each call PrefsStore.logout; the first two
 * also restart at Login in a fresh task.
 */
package com.torlavio.tv;

import android.widget.Toast;
import com.torlavio.tv.Utils.SecureEndpoints;

public abstract class Verificaciones extends BaseActivity {

    public static final int DEFAULT_CODE = 0;
    // Heading of the blocked-account notice.
    public final String TEXTO_CUENTA_BLOQUEADA = "CUENTA BLOQUEADA";

    public String email;
    public String deviceId;
    /**
     * Created without a Looper argument, so they post to the thread that constructs the activity,
     * normally the main thread.
     */
    public final android.os.Handler sessionHandler = new android.os.Handler();
    public final android.os.Handler heartbeatHandler = new android.os.Handler();

    // Verificación de sesión (se programa a los 25s)
    public final PeriodicVerificationTask sessionCheck = new PeriodicVerificationTask(this, 0);

    // Heartbeat (se programa a los 30s)
    public final PeriodicVerificationTask heartbeatCheck = new PeriodicVerificationTask(this, 1);

    @Override
    public void onResume() {
        super.onResume();
        String mensaje = SecurityChecker.findViolation(this);
        if (mensaje != null) {
            com.torlavio.tv.Utils.SecurityGuard.reportViolation(this, mensaje);
            android.widget.Toast.makeText(this, mensaje, android.widget.Toast.LENGTH_LONG).show();
            this.finishAffinity();
        } else {
            android.content.SharedPreferences prefs = getSharedPreferences("preferenciasUser", MODE_PRIVATE);
            email = prefs.getString("Email", "");
            deviceId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);


            // Either value being empty forces a logout, since both are needed for the license
            // check.
            if (email.isEmpty() || deviceId.isEmpty()) {
                Toast.makeText(this, "No se encontraron datos de usuario y dispositivo. Inicia sesión nuevamente.",
                        android.widget.Toast.LENGTH_SHORT).show();
                logout();
            } else {
                // Iniciar la verificación inmediatamente
                startVerification();
                // Empezar una sola vez al onResume
                if (email != null && !email.isEmpty()) {
                    // The kind 1 license check starts on its own thread on each resume, in
                    // addition to the kind 0 check started by startVerification.
                    new Thread(new LicenseCheckRunnable(this, 1)).start();
                }
            }
        }

        // These lines run after every branch above. Removing first means repeated resumes leave at
        // most one pending run of each task.
        sessionHandler.removeCallbacks(sessionCheck);
        heartbeatHandler.removeCallbacks(heartbeatCheck);

        // Delays are in milliseconds: the session check fires after 25 s and the heartbeat after
        // 30 s.
        sessionHandler.postDelayed(sessionCheck, 25000);
        heartbeatHandler.postDelayed(heartbeatCheck, 30000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling on pause stops both checks while the screen is hidden; onResume schedules
        // them again.
        sessionHandler.removeCallbacks(sessionCheck);
        heartbeatHandler.removeCallbacks(heartbeatCheck);
    }

    /**
     * Checks both values so that a call before onResume has filled them starts nothing.
     */
    public final void startVerification() {
        if (email != null && !email.isEmpty() && deviceId != null && !deviceId.isEmpty()) {
            new Thread(new LicenseCheckRunnable(this, 0)).start();
        }
    }

    public void logout() {
        com.torlavio.tv.PrefsStore prefs = com.torlavio.tv.PrefsStore.Companion.getInstance(getApplicationContext());
        prefs.logout();

        android.content.Intent intent = new android.content.Intent(this, Login.class);

        // CLEAR_TASK with NEW_TASK starts Login as the only activity of a new task, and
        // finishAffinity closes this activity's stack.
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
                | android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        finishAffinity();
    }

    public void removeDeviceAndLogout() {
        com.torlavio.tv.PrefsStore prefs = com.torlavio.tv.PrefsStore.Companion.getInstance(getApplicationContext());
        // The email is read from PrefsStore before prefs.logout, so the removal request carries
        // it.
        String email = prefs.getEmail();

        String deviceId = android.provider.Settings.Secure.getString(
                getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID
        );

        String URL_ELIMINAR_DISPOSITIVO = SecureEndpoints.getURL_ELIMINAR_DISPOSITIVO();

        com.torlavio.tv.DeviceStringRequest request = new com.torlavio.tv.DeviceStringRequest(
                URL_ELIMINAR_DISPOSITIVO,
                new DeviceRemovalLogger(29),
                new DeviceRemovalErrorListener(),
                email,
                deviceId
        );

        com.android.volley.RequestQueue queue = com.android.volley.toolbox.Volley.newRequestQueue(this);
        // The request is queued on a new Volley queue and not awaited; prefs are cleared and Login
        // is opened right away, so removal completes in the background.
        queue.add(request);

        prefs.logout();

        // 🔐 Cerrar sesión y regresar al login
        android.content.Intent intent = new android.content.Intent(this, Login.class);
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
                | android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Clears the stored session without navigating; the caller decides what screen follows.
     */
    public void clearSession() {
        com.torlavio.tv.PrefsStore prefs = com.torlavio.tv.PrefsStore.Companion.getInstance(getApplicationContext());
        prefs.logout();
    }
}
