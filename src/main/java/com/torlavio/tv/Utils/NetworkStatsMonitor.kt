/*
 * Shows the app's own receive speed and total received data in a TextView, refreshed about once
 * per second. A runnable on the main looper reads this UID's received-byte counter, turns the
 * change since its last run into megabits per second, then reposts itself; start begins the loop
 * and stop cancels the pending run.
 */
package com.torlavio.tv.Utils

import android.net.TrafficStats
import android.os.Handler
import android.os.Looper
import android.widget.TextView

class NetworkStatsMonitor(private val textView: TextView) {
    private val handler = Handler(Looper.getMainLooper())
    private var lastBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid())
    private var lastTime = System.currentTimeMillis()
    /**
     * Totals count from construction, not from start().
     */
    private val startBytes = lastBytes

    private val runnable = object : Runnable {
        override fun run() {
            val currentBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid())
            val currentTime = System.currentTimeMillis()

            // For example, 1,250,000 bytes over 1000 ms gives 1,250,000 × 8 / 1.0 / 1,000,000 =
            // 10.00 Mbps; elapsed time is floored at 1 ms to avoid dividing by zero.
            val speedMbps = (currentBytes - lastBytes) * 8.0 / ((currentTime - lastTime).coerceAtLeast(1L) / 1000.0) / 1_000_000.0
            val totalMB = (currentBytes - startBytes) / (1024.0 * 1024.0)

            textView.text = String.format("Tiempo real: %.2f Mbps\nTotal descargado: %.2f MB", speedMbps, totalMB)

            lastBytes = currentBytes
            lastTime = currentTime

            handler.postDelayed(this, 1000)
        }
    }

    fun start() { handler.post(runnable) }
    fun stop() { handler.removeCallbacks(runnable) }
}
