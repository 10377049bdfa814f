/*
 * Posted to the UI thread with a snapshot of one download progress step. All fields are final, so
 * each update needs a new instance.
 */
package com.torlavio.tv;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Updates the download progress bar and texts; shows megabytes when the total size is known,
 * otherwise only the percentage.
 */
public final class ProgressUpdater implements Runnable {

    public final ProgressBar progressBar;
    public final int pct;
    public final long totalBytes;
    public final long downloadedBytes;
    public final TextView progressText;
    public final TextView statusText;

    public ProgressUpdater(ProgressBar progressBar, int pct, long totalBytes, long downloadedBytes,
                TextView progressText, TextView statusText) {
        this.progressBar = progressBar;
        this.pct = pct;
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;
        this.progressText = progressText;
        this.statusText = statusText;
    }

    @Override
    public final void run() {
        // pct is applied as given; nothing here clamps it.
        this.progressBar.setProgress(this.pct);
        // A total of zero or less means the size is unknown and takes the percentage-only branch.
        if (this.totalBytes > 0) {
            // 1048576 bytes make one MiB. For example, 5242880 of 10485760 bytes at pct 50 shows
            // 5.0 MB / 10.0 MB (50%). The decimal mark follows the default locale.
            double downloadedMB = (double) this.downloadedBytes / 1048576.0d;
            double totalMB = (double) this.totalBytes / 1048576.0d;
            if (progressText != null) {
                progressText.setText(String.format("%.1f MB / %.1f MB (%d%%)", downloadedMB, totalMB, this.pct));
            }
            if (statusText != null) {
                statusText.setText("Descargando actualizaci\u00f3n...");
            }
            return;
        }
        // Without a total, pct 42 shows 42% and Descargando... 42%.
        if (progressText != null) {
            progressText.setText(this.pct + "%");
        }
        if (statusText != null) {
            statusText.setText("Descargando... " + this.pct + "%");
        }
    }
}
