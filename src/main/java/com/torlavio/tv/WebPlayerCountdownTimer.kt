/*
 * Counts down 8 seconds in 1-second ticks, updating a label each tick, then plays the next
 * episode.
 */
package com.torlavio.tv

import android.annotation.SuppressLint
import android.os.CountDownTimer

class WebPlayerCountdownTimer(
    private val activity: WebPlayerActivity
) : CountDownTimer(8000, 1000) {
    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
        // Adding 1 rounds up, so 7400 ms left shows 8s rather than 7s.
        val seconds = millisUntilFinished / 1000 + 1
        activity.nextEpisodeCountdownWeb.text = "Siguiente capítulo en ${seconds}s  [OK Pasar ya]"
    }

    override fun onFinish() {
        if (!activity.isSwitching && !activity.isFinishing && !activity.isDestroyed) {
            activity.playNextEpisode()
            activity.openCurrent()
        }
    }
}
