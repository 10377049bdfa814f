package com.torlavio.tv.Utils

import kotlin.jvm.internal.Ref
import speedtest.SpeedTestDialog

class LatencyReporter(val view: SpeedTestDialog, val latency: Ref.LongRef, val kind: Int) : Runnable {
    override fun run() {
        val dialog = view
        val latencyMs = when (kind) {
            0 -> latency.element
            else -> latency.element
        }
        dialog.showLatency(latencyMs)
    }
}
