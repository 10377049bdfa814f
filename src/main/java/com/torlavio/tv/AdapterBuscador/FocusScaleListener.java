package com.torlavio.tv.AdapterBuscador;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.torlavio.tv.PlayerActivity;

public final class FocusScaleListener implements View.OnFocusChangeListener {
    public final int kind;

    public FocusScaleListener(int kind) {
        this.kind = kind;
    }

    /** Scales the view and raises it by the given elevation; the caller sets the duration. */
    public static ViewPropertyAnimator scaleTo(View view, float scaleX, float scaleY, float elevation) {
        return view.animate().scaleX(scaleX).scaleY(scaleY).translationZ(elevation);
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        switch (kind) {
            case 1: {
                if (z) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 3: {
                if (z) {
                    scaleTo(view, 1.05f, 1.05f, 8.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 4: {
                if (z) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 5: {
                if (z) {
                    scaleTo(view, 1.05f, 1.05f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 6: {
                if (z) {
                    scaleTo(view, 1.05f, 1.05f, 8.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 7: {
                int i7 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 8: {
                int i8 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 9: {
                int i9 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 10: {
                int i10 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 11: {
                int i11 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 12: {
                int i12 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 13: {
                int i13 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 14: {
                int i14 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 15: {
                int i15 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 16: {
                int i16 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    scaleTo(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 17: {
                if (z) {
                    scaleTo(view, 1.06f, 1.06f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 18: {
                if (z) {
                    scaleTo(view, 1.06f, 1.06f, 6.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 19: {
                if (z) {
                    scaleTo(view, 1.02f, 1.02f, 4.0f).setDuration(100L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(100L).start();
                }
                return;
            }
            case 20: {
                if (z) {
                    scaleTo(view, 1.15f, 1.15f, 8.0f).setDuration(120L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 22: {
                if (z) {
                    scaleTo(view, 1.05f, 1.05f, 6.0f).setDuration(100L).start();
                } else {
                    scaleTo(view, 1.0f, 1.0f, 0.0f).setDuration(100L).start();
                }
                return;
            }
            default: {
                if (z) {
                    view.animate().scaleX(1.18f).scaleY(1.18f).setDuration(150L).start();
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start();
                }
                return;
            }
        }
    }
}
