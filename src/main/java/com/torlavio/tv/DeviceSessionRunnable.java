package com.torlavio.tv;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Runs on the UI thread of {@link Verificaciones}. Kind 0 logs the user out when the server does
 * not report the device as active; any other kind shows a full-screen overlay with the message
 * that swallows touch, motion and key input and holds the focus.
 */
public final class DeviceSessionRunnable implements Runnable {

  public final int kind;
  public final Verificaciones verifier;
  public final String message;

  public DeviceSessionRunnable(Verificaciones verifier, String message,int kind) {
    this.kind = kind;
    this.verifier = verifier;
    this.message = message;
  }

  @Override
  public final void run() {
      switch(kind) {
          case 0:
              // The comparison ignores case. Any other message ends the session, including the
              // default the checker passes when msg is absent.
              if ( !"dispositivo_activo".equalsIgnoreCase( this.message ) ) {
                  Toast.makeText(
                          verifier,
                           "Sesi\u00f3n cerrada: dispositivo desactivado por el administrador.",
                          Toast.LENGTH_LONG)
                          .show();
                  verifier.clearSession();
                  verifier.logout();
              }
              return;
          default:
              // Inflate the overlay, show the message and make it take all input and focus.
              View overlay = LayoutInflater.from(verifier).inflate(R.layout.cuenta_bloqueada, null);
              ((TextView) overlay.findViewById(R.id.txt_cuenta_bloqueada)).setText(this.message);
              overlay.setClickable(true);
              overlay.setFocusable(true);
              overlay.setFocusableInTouchMode(true);
              overlay.requestFocus();
              // These listeners return true, so input never reaches the views beneath the overlay.
              overlay.setOnTouchListener( new TouchConsumer(1));
              overlay.setOnGenericMotionListener(new MotionEventConsumer(1) );
              overlay.setOnKeyListener( new KeyEventConsumer(1) );
              verifier.getWindow().addContentView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
              // The earlier request runs before the overlay is attached. This one runs after it
              // is, so the overlay ends up holding focus.
              overlay.post(overlay::requestFocus);
              // Any later focus move is pulled back to the overlay, so D-pad navigation cannot
              // leave it.
              verifier.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(new FocusLockListener(overlay));
              return;
      }
  }
}
