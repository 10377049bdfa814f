/*
 * Debounces typing in the search box: each text change cancels the search still waiting in the
 * activity's pendingSearch and posts a new one 180 ms later on the main handler.
 */
package com.torlavio.tv.AdapterBuscador;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

public final class SearchTextWatcher implements TextWatcher {
    public final BuscarActivity activity;
    public SearchTextWatcher(BuscarActivity activity) { this.activity = activity; }
    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        String query = text != null ? text.toString() : "";
        Handler handler = activity.mainHandler;
        if (activity.pendingSearch != null) handler.removeCallbacks(activity.pendingSearch);
        SearchRunnable search = new SearchRunnable(activity, query, 0);
        activity.pendingSearch = search;
        // Typing "a", "ab", "abc" with gaps under 180 ms cancels the first two, so only "abc" is
        // searched.
        handler.postDelayed(search, 180L);
    }
    @Override public final void afterTextChanged(Editable editable) { }
    @Override public final void beforeTextChanged(CharSequence text, int start, int count, int after) { }
}
