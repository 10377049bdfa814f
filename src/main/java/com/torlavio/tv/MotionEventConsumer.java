package com.torlavio.tv;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every {@link MotionEvent} routed through a view's onGenericMotion listener.
 */
public final class MotionEventConsumer implements View.OnGenericMotionListener {

  /** Qué pantalla lo usa: 0 = MainActivity, otro = Verificaciones. */
  public final int kind;

  public MotionEventConsumer(int kind) {
    this.kind = kind;
  }

  @Override
  public final boolean onGenericMotion(View v, MotionEvent event) {
    // Always true, so every generic motion event sent to this view is consumed.
    return true;
  }
}
