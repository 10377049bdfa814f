/*
 * Gives focused views a short grow-and-lift animation and returns them to normal size when focus
 * leaves. The amount is picked by the kind number set at construction. Each kind is a preset of
 * scale, elevation and duration; the shared scaleTo builds the animator, and each branch adds its
 * duration before starting it.
 */
package com.torlavio.tv.AdapterBuscador;

import android.view.View;
import android.view.ViewPropertyAnimator;

public final class FocusScaleListener implements View.OnFocusChangeListener {
    /**
     * Selects the preset in onFocusChange; values not listed there, such as 2 or 21, fall to the
     * default branch.
     */
    public final int kind;

    public FocusScaleListener(int kind) {
        this.kind = kind;
    }

    /** Scales the view and raises it by the given elevation; the caller sets the duration. */
    public static ViewPropertyAnimator scaleTo(View view, float scaleX, float scaleY, float elevation) {
        // Scaling happens around the view's pivot, which is its centre unless set elsewhere. A
        // 200-pixel card at 1.15 draws 230 pixels wide and overlaps 15 pixels on each side.
        // translationZ lifts the shadow without changing layout.
        return view.animate().scaleX(scaleX).scaleY(scaleY).translationZ(elevation);
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Every branch starts one animation and returns; a new animate() on the same view takes
        // over the same properties, so a fast focus in and out ends at the latest target.
        switch (kind) {
            case 1: {
                // Kind 1 is the large preset: 15 percent bigger and 6 units of elevation over 120
                // ms; kinds 4 and 7 to 16 use the same values.
                if (hasFocus) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    // Losing focus goes back to scale 1 and zero elevation over the same 120 ms,
                    // so the view ends where it started; the other listed kinds reset the same
                    // way.
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 3: {
                if (hasFocus) {
                    // Kind 3, like kind 6, grows only 5 percent but lifts higher, to 8 units,
                    // giving a small scale with a stronger shadow.
                    scaleTo(view, 1.05f, 1.05f, 8.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 4: {
                if (hasFocus) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 5: {
                if (hasFocus) {
                    // Kind 5 pairs the small 5 percent growth with the lower 6-unit lift.
                    scaleTo(view, 1.05f, 1.05f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 6: {
                if (hasFocus) {
                    scaleTo(view, 1.05f, 1.05f, 8.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 7: {
                if (hasFocus) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 8: {
                if (hasFocus) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 9: {
                if (hasFocus) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 10: {
                if (hasFocus) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 11: {
                if (hasFocus) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 12: {
                if (hasFocus) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 13: {
                if (hasFocus) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 14: {
                if (hasFocus) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 15: {
                if (hasFocus) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 16: {
                if (hasFocus) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 17: {
                if (hasFocus) {
                    // Kinds 17 and 18 grow 6 percent, between the small and large presets.
                    scaleTo(view, 1.06f, 1.06f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 18: {
                if (hasFocus) {
                    scaleTo(view, 1.06f, 1.06f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 19: {
                if (hasFocus) {
                    // Kind 19 is the smallest preset, 2 percent and 4 units, and also the quickest
                    // at 100 ms in both directions.
                    scaleTo(view, 1.02f, 1.02f, 4.0f).setDuration(100L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(100L).start();
                }
                return;
            }
            case 20: {
                if (hasFocus) {
                    // Kind 20 combines the large 15 percent growth with the higher 8-unit lift.
                    scaleTo(view, 1.15f, 1.15f, 8.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 22: {
                if (hasFocus) {
                    // Kind 22 matches kind 5 in size and lift but runs in 100 ms instead of 120
                    // ms.
                    scaleTo(view, 1.05f, 1.05f, 6.0f).setDuration(100L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(100L).start();
                }
                return;
            }
            default: {
                if (hasFocus) {
                    // The default grows 18 percent over 150 ms and never touches translationZ, so
                    // any elevation the view already has stays as it is when focus comes and goes.
                    view.animate().scaleX(1.18f).scaleY(1.18f).setDuration(150L).start();
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start();
                }
                return;
            }
        }
    }
}
