/*
 * Seeks the web player to a saved position through a page-defined JavaScript function, then shows
 * a toast with the resume time.
 */
package com.torlavio.tv

class ResumePlaybackRunnable(private val webActivity: WebPlayerActivity, private val seconds: Double, private val positionMs: Long) : Runnable {
    override fun run() {
        webActivity.webView.evaluateJavascript("try{window.martvSeekTo($seconds);}catch(e){}", null)
        val totalSec = positionMs / 1000
        val h = totalSec / 3600
        val m = (totalSec % 3600) / 60
        val s = totalSec % 60
        // Hours appear only when nonzero: 3725000 ms gives 01:02:05, 65000 ms gives 01:05.
        val label = if (h > 0) "%02d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
        android.widget.Toast.makeText(webActivity, "▶ Reanudando desde $label", android.widget.Toast.LENGTH_SHORT).show()
    }
}
