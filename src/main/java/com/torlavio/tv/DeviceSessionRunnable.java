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
              int DEFAULT_CODE = Verificaciones.DEFAULT_CODE;
              Verificaciones varificacionesAuthentication = this.verifier;
              if ( !"dispositivo_activo".equalsIgnoreCase( this.message ) ) {
                  Toast.makeText(
                          varificacionesAuthentication,
                           "Sesi\u00f3n cerrada: dispositivo desactivado por el administrador.",
                          Toast.LENGTH_LONG)
                          .show();
                  varificacionesAuthentication.clearSession();
                  varificacionesAuthentication.logout();
              }
              return;
          default:
              int i_code = Verificaciones.DEFAULT_CODE;
              Verificaciones varificacionesAuthentication2 = this.verifier;
              // Inflate the overlay, show the message and make it take all input and focus.
               View network_service = LayoutInflater.from(varificacionesAuthentication2).inflate(2131623981, null);
               ((TextView) network_service.findViewById(2131428410)).setText(this.message);
               network_service.setClickable(true);
               network_service.setFocusable(true);
               network_service.setFocusableInTouchMode(true);
               network_service.requestFocus();
               network_service.setOnTouchListener( new TouchConsumer(1));
              network_service.setOnGenericMotionListener(new MotionEventConsumer(1) );
              network_service.setOnKeyListener( new KeyEventConsumer(1) );
             varificacionesAuthentication2.getWindow().addContentView(network_service, new FrameLayout.LayoutParams(-1, -1));
             network_service.post(network_service::requestFocus);
             varificacionesAuthentication2.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(new FocusLockListener(network_service));
            return;
      }
  }
}
