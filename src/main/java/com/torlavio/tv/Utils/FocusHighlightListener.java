/*
 * Focus listener that animates a view and recolours a button. Gaining focus runs
 * FocusScaleListener.scaleTo with 1.08, 1.08 and 8 over 120 ms and turns the text white. Losing
 * focus runs scaleTo with 1.0, 1.0 and 0 and applies a parsed colour. Each focus change starts a
 * new animation on the view.
 */
package com.torlavio.tv.Utils;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

public final class FocusHighlightListener implements View.OnFocusChangeListener {
    /**
     * Selects a switch branch in onFocusChange; both branches run identical code, so every mode
     * value behaves the same.
     */
    public final int mode;
    public final Button button;

    public FocusHighlightListener(Button button, int mode) {
        this.mode = mode;
        this.button = button;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0:
                {
                    if (hasFocus) {
                        com.torlavio.tv.AdapterBuscador.FocusScaleListener.scaleTo(view, 1.08F, 1.08F, 8.0F).setDuration(120L)
                                .start();
                        button.setTextColor(Color.WHITE);
                    } else {
                        com.torlavio.tv.AdapterBuscador.FocusScaleListener.scaleTo(view, 1.0F, 1.0F, 0.0F).setDuration(120L)
                                .start();
                        button.setTextColor(Color.parseColor(""));
                    }
                    return;
                }
            default:
                {
                    if (hasFocus) {
                        com.torlavio.tv.AdapterBuscador.FocusScaleListener.scaleTo(view, 1.08F, 1.08F, 8.0F).setDuration(120L)
                                .start();
                        button.setTextColor(Color.WHITE);
                    } else {
                        com.torlavio.tv.AdapterBuscador.FocusScaleListener.scaleTo(view, 1.0F, 1.0F, 0.0F).setDuration(120L)
                                .start();
                        button.setTextColor(Color.parseColor(""));
                    }
                    return;
                }
        }
    }
}
