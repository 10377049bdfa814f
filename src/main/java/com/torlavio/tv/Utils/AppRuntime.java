/*
 * Holds state shared across the process: a reference to one worker thread, a volatile stop flag
 * readable from any thread, and a Handler that posts work to the main looper.
 */
package com.torlavio.tv.Utils;

import android.os.Handler;
import android.os.Looper;

public abstract class AppRuntime {
    public static Thread workerThread;
    public static volatile boolean stopped;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sets the flag before interrupting, so the interrupted worker already sees stopped as true;
     * clearing the field drops the thread reference.
     */
    public static void stop() {
        stopped = true;
        Thread thread = workerThread;
        if (thread != null) {
            thread.interrupt();
        }
        workerThread = null;
    }
}
