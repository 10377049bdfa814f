package com.torlavio.tv;

// Uncaught handler: loguea el crash con el nombre del thread
public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // This handler only logs; it does not end the process or pass the exception to a previous
        // handler.
        android.util.Log.e("MarTV_CrashSafe", "Uncaught crash on " + thread.getName() + ": " + throwable.getMessage(), throwable);
    }
}
