/*
 * Receives the result of a JavaScript playback query and syncs isPlaying, the play/pause icon and
 * a status message to it.
 */
package com.torlavio.tv

import android.webkit.ValueCallback

class WebPlayerPlaybackStateCallback(
    private val activity: WebPlayerActivity
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        // evaluateJavascript returns JSON-encoded values, so quotes are stripped and "\"Paused\""
        // becomes paused.
        val raw = (value ?: "").replace("\"", "").trim().lowercase()
        when {
            raw == "paused" -> {
                activity.isPlaying = false
                activity.btnPlayPause.setImageResource(R.drawable.ic_play_24dp)
                activity.showMessage("Pausa")
            }
            raw == "playing" -> {
                activity.isPlaying = true
                activity.btnPlayPause.setImageResource(R.drawable.ic_pause_24dp)
                activity.showMessage("Reproducir")
            }
            else -> {
                activity.isPlaying = !activity.isPlaying
                if (activity.isPlaying) {
                    activity.btnPlayPause.setImageResource(R.drawable.ic_pause_24dp)
                    activity.showMessage("Reproducir")
                } else {
                    activity.btnPlayPause.setImageResource(R.drawable.ic_play_24dp)
                    activity.showMessage("Pausa")
                }
            }
        }
    }
}
