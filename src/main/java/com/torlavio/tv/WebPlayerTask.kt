/*
 * Runs one small UI step on a WebPlayerActivity, chosen by action. The steps hide controls or
 * overlays, refresh or animate the favorite icon, start the next-episode countdown or schedule a
 * resume from saved progress. Actions 3, 4 and 6 swallow any exception, so a failure there is
 * ignored.
 */
package com.torlavio.tv

import android.content.Context
import android.view.View

class WebPlayerTask(private val webActivity: WebPlayerActivity, private val action: Int) : Runnable {
    override fun run() {
        when(action) {
            0 -> webActivity.hideControls()
            1 -> webActivity.updateFavoriteIcon()
            2 -> webActivity.btnWebPlayerFavorite.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
            3 -> try { webActivity.loadingOverlay.visibility = View.GONE } catch (e: Exception) {}
            4 -> try {
                // isSwitchingChannel is cleared first because both timer callbacks stop as soon as
                // it becomes true.
                webActivity.isCountdownActive = true
                webActivity.isSwitchingChannel = false
                webActivity.nextEpisodeCountdownWeb.visibility = View.VISIBLE
                webActivity.nextEpisodeCountdownWeb.alpha = 0f
                webActivity.nextEpisodeCountdownWeb.animate().alpha(1f).setDuration(250).start()
                webActivity.nextEpisodeCountdownWeb.isFocusable = true
                webActivity.nextEpisodeCountdownWeb.isClickable = true
                webActivity.nextEpisodeCountdownWeb.requestFocus()
                webActivity.countdownTimer?.cancel()
                // Any earlier timer is cancelled above, so only one countdown runs. The label
                // shows whole seconds left from the integer division of millisUntilFinished, and
                // after about 10 seconds onFinish clicks the countdown view unless a switch
                // started.
                webActivity.countdownTimer = object : android.os.CountDownTimer(10000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        if (webActivity.isSwitchingChannel) { cancel(); return }
                        webActivity.btnWebCancelNext.text = "Cancelar (${millisUntilFinished / 1000}s)"
                    }
                    override fun onFinish() { if (!webActivity.isSwitchingChannel) webActivity.nextEpisodeCountdownWeb.performClick() }
                }.start()
            } catch (e: Exception) {}
            5 -> {
                webActivity.updateFavoriteIcon()
                // isResumePending is set before posting, so later runs of this action do not
                // schedule a second resume.
                if (!webActivity.isResumePending) {
                    val key = webActivity.progressKey
                    if (key != null) {
                        val prefs = webActivity.getSharedPreferences("mar_playback_progress", Context.MODE_PRIVATE)
                        val savedPos = prefs.getLong("${key}_pos", 0L)
                        val savedDur = prefs.getLong("${key}_dur", 0L)
                        // Resume happens only past 10 seconds and, when a duration is known,
                        // before 92% of it: with a 3,000,000 ms duration, positions from 10,001 to
                        // 2,759,999 ms resume.
                        if (savedPos > 10_000 && (savedDur <= 0L || savedPos < savedDur * 0.92f)) {
                            webActivity.isResumePending = true
                            // Seconds go to the JavaScript seek and milliseconds to the toast
                            // label, posted 600 ms later on mainHandler.
                            webActivity.mainHandler.postDelayed(ResumePlaybackRunnable(webActivity, savedPos / 1000.0, savedPos), 600)
                        }
                    }
                }
            }
            6 -> try { webActivity.controlsOverlay.visibility = View.GONE } catch (e: Exception) {}
            else -> webActivity.updateFavoriteIcon()
        }
    }
}
