package com.torlavio.tv.Utils

import speedtest.SpeedTestDialog

/** Shows the download's progress and current speed on the UI thread. */
class SpeedProgressReporter(val view: SpeedTestDialog, val mbps: Double, val progress: Int) : Runnable {
    /**
     * Values are captured at construction, so each posted report shows the numbers of its moment.
     */
    override fun run() = view.showProgress(progress, mbps)
}
