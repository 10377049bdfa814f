package speedtest

import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torlavio.tv.MainActivity
import java.util.Locale

/**
 * The speed test's dialog and the views the test writes to while it runs.
 */
class SpeedTestDialog(
    @JvmField val actionButton: Button,
    @JvmField val progressBar: ProgressBar,
    @JvmField val latencyText: TextView,
    @JvmField val speedText: TextView,
    @JvmField val statusText: TextView,
    @JvmField val activity: MainActivity,
    @JvmField val dialog: AlertDialog
) {
    /** The download's progress (0-100) and the speed so far. */
    fun showProgress(percent: Int, mbps: Double) {
        // Progress that arrives after the dialog has closed is dropped instead of being written to
        // its views.
        if (!dialog.isShowing) return
        progressBar.progress = percent
        // Locale.US keeps the decimal point whatever the device locale: 12.34 shows as 12.3.
        speedText.text = "%.1f".format(Locale.US, mbps)
    }

    fun showLatency(latencyMs: Long) {
        if (!dialog.isShowing) return
        latencyText.text = "⚡ Latencia: $latencyMs ms"
    }
}
