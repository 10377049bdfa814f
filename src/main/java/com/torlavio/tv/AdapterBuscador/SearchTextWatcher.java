package com.torlavio.tv.AdapterBuscador;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

public final class SearchTextWatcher implements TextWatcher {
    public final BuscarActivity activity;
    public SearchTextWatcher(BuscarActivity activity) { this.activity = activity; }
    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        String obj = charSequence != null ? charSequence.toString() : "";
        BuscarActivity buscarActivity = this.activity;
        SearchRunnable searchRunnable = buscarActivity.pendingSearch;
        Handler handler = buscarActivity.mainHandler;
        if (searchRunnable != null) handler.removeCallbacks(searchRunnable);
        SearchRunnable searchRunnable2 = new SearchRunnable(buscarActivity, obj, 0);
        buscarActivity.pendingSearch = searchRunnable2;
        handler.postDelayed(searchRunnable2, 180L);
    }
    @Override public final void afterTextChanged(Editable editable) { }
    @Override public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }
}
