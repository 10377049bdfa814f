package com.torlavio.tv;

// Click que delega en MainActivity con las vistas y el dialog recibidos
public final class StatusClickListener implements android.view.View.OnClickListener {
    public final android.widget.ProgressBar progressBar;
    public final android.widget.TextView titleText;
    public final android.widget.TextView subtitleText;
    public final android.widget.TextView statusText;
    public final android.widget.Button actionButton;
    public final com.torlavio.tv.MainActivity activity;
    public final androidx.appcompat.app.AlertDialog helper;

    /**
     * The argument order differs from the field order; the action button comes first.
     */
    public StatusClickListener(android.widget.Button actionButton, android.widget.ProgressBar progressBar, android.widget.TextView titleText, android.widget.TextView subtitleText, android.widget.TextView statusText, com.torlavio.tv.MainActivity activity, androidx.appcompat.app.AlertDialog helper) {
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.statusText = statusText;
        this.actionButton = actionButton;
        this.activity = activity;
        this.helper = helper;
    }

    @Override
    public void onClick(android.view.View v) {
        android.widget.ProgressBar bar = progressBar;
        android.widget.TextView title = titleText;
        android.widget.TextView sub = subtitleText;
        android.widget.TextView status = statusText;
        // All state handling is in MainActivity's static method, so this listener keeps only the
        // view and dialog references for that call.
        com.torlavio.tv.MainActivity.startSpeedTest(actionButton, bar, title, sub, status, activity, helper);
    }
}
