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
    public final TextView getter;

    public ProgressUpdater(ProgressBar progressBar, int pct, long totalBytes, long downloadedBytes,
                TextView progressText, TextView getter) {
        this.progressBar = progressBar;
        this.pct = pct;
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;
        this.progressText = progressText;
        this.getter = getter;
    }

    @Override
    public final void run() {
        int i = MainActivity.DEFAULT_FLAG;
        this.progressBar.setProgress(this.pct);
        if (this.totalBytes > 0) {
            double downloadingMB = (double) this.downloadedBytes / 1048576.0d;
            double totalMB = (double) this.totalBytes / 1048576.0d;
            TextView textView = this.progressText;
            if (textView != null) {
                textView.setText(String.format("%.1f MB / %.1f MB (%d%%)", new Object[]{Double.valueOf(downloadingMB), Double.valueOf(totalMB), Integer.valueOf(this.pct)}));
            }
            TextView textView2 = this.getter;
            if (textView2 != null) {
                textView2.setText("Descargando actualizaci\u00f3n...");
                return;
            }
            return;
        }
        TextView textView3 = this.progressText;
        if (textView3 != null) {
            textView3.setText(this.pct + "%");
        }
        TextView textView4 = this.getter;
        if (textView4 != null) {
            textView4.setText("Descargando... " + this.pct + "%");
        }
    }
}
