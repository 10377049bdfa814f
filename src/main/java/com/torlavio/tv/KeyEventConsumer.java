package com.torlavio.tv;

import android.view.KeyEvent;
import android.view.View;

/**
 * Consumes every {@link KeyEvent} routed through a view's onKey listener.
 */
public final class KeyEventConsumer implements View.OnKeyListener {

  /** Qué pantalla lo usa: 0 = MainActivity, otro = Verificaciones. */
  public final int kind;

  public KeyEventConsumer(int kind) {
    this.kind = kind;
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    // Always true, so every key, including Back, is consumed while this view has focus.
    return true;
  }
}
