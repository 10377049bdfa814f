/*
 * Runs a search in two hops. Posted on the main handler with mode 0, it queues a mode 1 copy of
 * itself on the activity's search executor. That copy then runs filterChannels with the query on
 * the executor.
 */
package com.torlavio.tv.AdapterBuscador;

import android.util.Log;

import java.util.concurrent.ExecutorService;

public final class SearchRunnable implements Runnable {
    public final int mode;  // 0 = hands the search over to the executor, otherwise runs the search
    public final BuscarActivity activity;
    public final String query;
    public SearchRunnable(BuscarActivity activity, String query, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.query = query;
    }
    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // The activity is checked again at each hop because it can finish while the task
                // waits in the handler or the queue.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    ExecutorService executorService = activity.searchExecutor;
                    if (!executorService.isShutdown()) {
                        try {
                            executorService.execute(new SearchRunnable(activity, query, 1));
                            return;
                        } catch (Exception e) {
                            Log.w("BuscarActivity", "searchExecutor no pudo encolar busqueda: " + e.getMessage());
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            default:
                if (!activity.isFinishing() && !activity.isDestroyed()) activity.filterChannels(query);
                return;
        }
    }
}
