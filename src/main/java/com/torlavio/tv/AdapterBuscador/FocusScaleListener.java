package com.torlavio.tv.AdapterBuscador;

import android.view.View;

import com.torlavio.tv.FavoritosActivity;
import com.torlavio.tv.FavoritosAdapter;
import com.torlavio.tv.MainActivity;
import com.torlavio.tv.PlayerActivity;
import com.torlavio.tv.TrackSelectionDialog;
import com.torlavio.tv.Utils.DispositivosDialogHelper$mostrar$adapter$1;
import com.torlavio.tv.WebPlayerActivity;

import media.TrackTypeList;

public final class FocusScaleListener implements View.OnFocusChangeListener {
    public final int kind;

    public FocusScaleListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        switch (kind) {
            case 0:
                BuscarAdapter.BuscarViewHolder.onFocusChanged(view, z);
                return;
            case 1: {
                int i1 = FavoritosActivity.DEFAULT_INDEX;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 2:
                FavoritosAdapter.FavoritoViewHolder.onFocusChanged(view, z);
                return;
            case 3: {
                int i3 = MainActivity.DEFAULT_FLAG;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.05f, 1.05f, 8.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 4: {
                int i4 = MainActivity.DEFAULT_FLAG;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 5: {
                int i5 = MainActivity.DEFAULT_FLAG;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.05f, 1.05f, 6.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 6: {
                int i6 = MainActivity.DEFAULT_FLAG;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.05f, 1.05f, 8.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 7: {
                int i7 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 8: {
                int i8 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 9: {
                int i9 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 10: {
                int i10 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 11: {
                int i11 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 12: {
                int i12 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 13: {
                int i13 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 14: {
                int i14 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 15: {
                int i15 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 16: {
                int i16 = PlayerActivity.DEFAULT_INDEX;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.15f, 1.15f, 6.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 17: {
                TrackTypeList trackTypes = TrackSelectionDialog.TRACK_TYPES;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.06f, 1.06f, 6.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 18: {
                TrackTypeList trackTypes2 = TrackSelectionDialog.TRACK_TYPES;
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.06f, 1.06f, 6.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 19: {
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.02f, 1.02f, 4.0f).setDuration(100L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(100L).start();
                }
                return;
            }
            case 20: {
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.15f, 1.15f, 8.0f).setDuration(120L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(120L).start();
                }
                return;
            }
            case 21: {
                DispositivosDialogHelper$mostrar$adapter$1.onFocusChanged(view, z);
                return;
            }
            case 22: {
                if (z) {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.05f, 1.05f, 6.0f).setDuration(100L).start();
                } else {
                    com.google.android.gms.internal.measurement.g_2.d(view, 1.0f, 1.0f, 0.0f).setDuration(100L).start();
                }
                return;
            }
            default: {
                int i17 = WebPlayerActivity.DEFAULT_INDEX;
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
