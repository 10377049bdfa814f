/*
 * Runs on the main thread to show the finished speed test on the dialog: the speed, full progress,
 * latency, assessment text and a re-enabled, focused action button.
 */
package com.torlavio.tv.Utils

import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.torlavio.tv.MainActivity
import java.util.concurrent.atomic.AtomicLong
import speedtest.SpeedTestDialog

class SpeedResultPresenter(val view: SpeedTestDialog, val mbps: Double, val latency: AtomicLong, val assessment: String) : Runnable {
    override fun run() {
        val dlg = view
        val finalMbps = mbps
        dlg.showProgress(100, finalMbps)
        val ping = latency.get()
        val eval = assessment

        val activity = dlg.activity as MainActivity
        // showProgress above runs before this check; the view updates below are skipped when the
        // activity is finishing or destroyed, or the dialog is closed. Locale.US keeps a dot as
        // the decimal mark, so 23.456 shows as "23.5" on any device locale.
        if (activity.isFinishing || activity.isDestroyed || !(dlg.dialog as androidx.appcompat.app.AlertDialog).isShowing) return

        (dlg.speedText as TextView).text = "%.1f".format(java.util.Locale.US, finalMbps)
        (dlg.progressBar as ProgressBar).progress = 100
        (dlg.latencyText as TextView).text = "⚡ Latencia: $ping ms"
        (dlg.statusText as TextView).text = eval
        (dlg.actionButton as Button).apply {
            isEnabled = true
            alpha = 1.0f
            requestFocus()
        }
    }
}
