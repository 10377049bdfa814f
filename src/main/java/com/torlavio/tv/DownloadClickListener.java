/*
 * Connects the update prompt's download button to a background AppBackgroundTask. The listener
 * gives the task the same progress bar, texts, layouts, URL and file name it was built with.
 */
package com.torlavio.tv;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Starts the update download: marks {@code pendingViewRemoval}, swaps the button layout for the
 * progress layout, resets the status texts and runs the download task on a new thread.
 */
public final class DownloadClickListener implements View.OnClickListener {

  public final MainActivity activity;
  public final LinearLayout buttonsLayout;
  public final LinearLayout progressLayout;
  public final TextView statusText;
  public final TextView percentText;
  public final String downloadUrl;
  public final String fileName;
  public final ProgressBar progressBar;

    public DownloadClickListener(
            MainActivity activity,
            LinearLayout buttonsLayout,
            LinearLayout progressLayout,
            TextView statusText,
            TextView percentText,
            String downloadUrl,
            String fileName,
            ProgressBar progressBar
    ) {
        this.activity = activity;
        this.buttonsLayout = buttonsLayout;
        this.progressLayout = progressLayout;
        this.statusText = statusText;
        this.percentText = percentText;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.progressBar = progressBar;
    }

    @Override
    public final void onClick(View v) {
        // The flag is set on the shared activity before the worker thread is created, so it is
        // already true when the task starts.
        activity.pendingViewRemoval = true;
        // Each view may be null. A null view is skipped here but is still passed to the task
        // unchanged.
        if ( buttonsLayout != null ) buttonsLayout.setVisibility( View.GONE );
        if ( progressLayout != null ) progressLayout.setVisibility( View.VISIBLE );
        if ( statusText != null ) statusText.setText( "Iniciando descarga segura..." );
        if ( percentText != null ) percentText.setText( "0%" );
        // Each click starts a new thread. Kind 0 selects the AppBackgroundTask branch that takes
        // the URL, the file name and these views.
        new Thread( new AppBackgroundTask(
                activity,
                downloadUrl,
                fileName,
                progressBar,
                percentText,
                statusText,
                buttonsLayout,
                progressLayout,
            0
        ) ).start();
    }
}
