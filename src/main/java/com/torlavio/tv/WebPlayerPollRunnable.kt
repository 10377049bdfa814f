/*
 * Self-reposting poll tasks on the activity's handler: kind 0 checks every 250 ms whether audio is
 * active and stops playback when it is, while other kinds run pollScript in the WebView every 1200
 * ms.
 */
package com.torlavio.tv

import android.content.Context
import android.media.AudioManager

class WebPlayerPollRunnable(
    private val activity: WebPlayerActivity,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Once isStopped is set, kind 0 stops rescheduling itself, and after calling
                // stopPlayback it returns without reposting.
                if (!activity.isStopped) {
                    try {
                        val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                        if (audioManager != null && audioManager.isMusicActive) {
                            activity.stopPlayback()
                            return
                        }
                    } catch (_: Exception) {
                    }
                    activity.handler.postDelayed(this, 250L)
                }
            }
            else -> {
                try {
                    activity.webView.evaluateJavascript(activity.pollScript, null)
                } catch (_: Exception) {
                }
                activity.handler.postDelayed(this, 1200L)
            }
        }
    }
}
