package com.torlavio.tv.Utils

import java.util.concurrent.atomic.AtomicLong
import speedtest.SpeedTestDialog

/**
 * Posted to the main thread to show the latency held in the AtomicLong on the dialog; both kind
 * values read the same current value.
 */
class LatencyReporter(val view: SpeedTestDialog, val latency: AtomicLong, val kind: Int) : Runnable {
    override fun run() {
        val dialog = view
        val latencyMs = when (kind) {
            0 -> latency.get()
            else -> latency.get()
        }
        dialog.showLatency(latencyMs)
    }
}
