package com.torlavio.tv.Utils;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class FocusHighlightListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Button button;

    public FocusHighlightListener(Button button, int i) {
        mode = i;
        this.button = button;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0:
                {
                    TextView textView = button;
                    if (hasFocus) {
                        com.torlavio.tv.AdapterBuscador.FocusScaleListener.scaleTo(view, 1.08F, 1.08F, 8.0F).setDuration(120L)
                                .start();
                        textView.setTextColor(-1);
                    } else {
                        com.torlavio.tv.AdapterBuscador.FocusScaleListener.scaleTo(view, 1.0F, 1.0F, 0.0F).setDuration(120L)
                                .start();
                        textView.setTextColor(Color.parseColor(""));
                    }
                    return;
                }
            default:
                {
                    TextView textView2 = button;
                    if (hasFocus) {
                        com.torlavio.tv.AdapterBuscador.FocusScaleListener.scaleTo(view, 1.08F, 1.08F, 8.0F).setDuration(120L)
                                .start();
                        textView2.setTextColor(-1);
                    } else {
                        com.torlavio.tv.AdapterBuscador.FocusScaleListener.scaleTo(view, 1.0F, 1.0F, 0.0F).setDuration(120L)
                                .start();
                        textView2.setTextColor(Color.parseColor(""));
                    }
                    return;
                }
        }
    }
}
