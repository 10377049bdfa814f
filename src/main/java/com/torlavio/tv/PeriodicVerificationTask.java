/*
 * Runs one of two self-rescheduling loops on Verificaciones. Action 0 starts a verification and
 * reposts on sessionHandler every 25000 ms; other actions repost on heartbeatHandler every 30000
 * ms, starting a license check thread when an email is set.
 */
package com.torlavio.tv;

public final class PeriodicVerificationTask implements Runnable {
    public final int action;
    public final Verificaciones verifier;

    public PeriodicVerificationTask(Verificaciones verificaciones, int i) {
        this.action = i;
        this.verifier = verificaciones;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Verificaciones verificaciones = this.verifier;
        switch (this.action) {
            case 0:
                verificaciones.startVerification();
                verificaciones.sessionHandler.postDelayed(this, 25000L);
                break;
            default:
                String str = verificaciones.email;
                // A null or empty email skips the check for this tick, but the loop still reposts
                // itself below.
                if (str != null && !str.isEmpty()) {
                    new Thread(new LicenseCheckRunnable(verificaciones, 1)).start();
                }
                verificaciones.heartbeatHandler.postDelayed(this, 30000L);
                break;
        }
    }
}
