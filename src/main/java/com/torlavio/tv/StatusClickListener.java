/*
 * Starts the speed test when its button is clicked, forwarding the captured views, activity and
 * dialog to the static MainActivity.startSpeedTest.
 */
package com.torlavio.tv;

// Click que delega en MainActivity con las vistas y el dialog recibidos
public final class StatusClickListener implements android.view.View.OnClickListener {
    public final android.widget.ProgressBar progressBar;
    public final android.widget.TextView resultText;
    public final android.widget.TextView latencyText;
    public final android.widget.TextView statusText;
    public final android.widget.Button actionButton;
    public final com.torlavio.tv.MainActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    /**
     * Parameters come in the order startSpeedTest takes them, with the button first and the dialog
     * last. Since the three TextViews share one type, swapping them at a call site still compiles
     * but shows results in the wrong labels.
     */
    public StatusClickListener(android.widget.Button actionButton, android.widget.ProgressBar progressBar, android.widget.TextView resultText, android.widget.TextView latencyText, android.widget.TextView statusText, com.torlavio.tv.MainActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.progressBar = progressBar;
        this.resultText = resultText;
        this.latencyText = latencyText;
        this.statusText = statusText;
        this.actionButton = actionButton;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(android.view.View v) {
        com.torlavio.tv.MainActivity.startSpeedTest(actionButton, progressBar, resultText, latencyText, statusText, activity, dialog);
    }
}
