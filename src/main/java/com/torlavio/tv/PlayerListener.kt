/*
 * Handles ExoPlayer events for PlayerActivity and keeps no state of its own, reading and writing
 * the activity's fields instead. On READY it hides the loading view, resets the error counters and
 * reposts the refresh runnable. On the first READY with a duration over a minute it also seeks to
 * the saved position. On ENDED it either starts a 15 s countdown to the next episode or sets a
 * cover for audio-only streams. Errors are retried with a growing delay; a final error gives one
 * toast and stops the player. Track changes with audio but no video post an action to the UI
 * thread.
 */
package com.torlavio.tv

import android.content.Context
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.upstream.HttpDataSource

class PlayerListener(val activity: PlayerActivity, val player: ExoPlayer) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            Player.STATE_BUFFERING -> {
                activity.loadingView?.visibility = View.VISIBLE
                // Buffering cancels the refresh, and the next READY posts it again.
                activity.cancelRefresh()
            }

            Player.STATE_READY -> {
                activity.loadingView?.visibility = View.GONE
                // Each READY resets the retry counter (retryCount) and the errorShown toast
                // flag, so a later failure gets its full retry budget and one fresh error toast.
                activity.errorShown = false
                activity.retryCount = 0
                activity.scheduleHideControls(3000)
                // The pending refreshRunnable is removed before it is posted again, so repeated
                // READY events leave one queued run, 5000 ms after the latest one.
                activity.refreshHandler.removeCallbacks(activity.refreshRunnable)
                activity.refreshHandler.postDelayed(activity.refreshRunnable, 5000)

                // Restaurar posición guardada si existe
                if (!activity.resumeChecked) {
                    // An unknown duration is C.TIME_UNSET (negative), so live streams fail the >60
                    // s test; resumeChecked then stays false and this check runs again on every
                    // READY.
                    val durMs = player.duration
                    if (durMs > 60_000L) { // solo si dura más de 1 min
                        activity.resumeChecked = true
                        val key = activity.playbackKey
                        // A null playbackKey gives 0, which fails the 10 s test below, so nothing
                        // is sought. The entry is stored as "<playbackKey>_pos" in the
                        // "mar_playback_progress" preferences.
                        val savedPos = if (key != null) activity.getSharedPreferences("mar_playback_progress", Context.MODE_PRIVATE).getLong("${key}_pos", 0L) else 0L
                        // Example: for a 1 h item (3,600,000 ms) the upper bound is 3,312,000 ms,
                        // so a saved 3,400,000 ms is ignored and playback starts from the
                        // beginning. Positions of 10 s or less are ignored too.
                        if (savedPos > 10_000L && savedPos < durMs * 0.92f) {
                            player.seekTo(savedPos)
                            val secs = savedPos / 1000
                            // Example: 3,725,000 ms gives secs 3725, which is h 1, m 2, s 5, shown
                            // as "01:02:05". 125,000 ms has h 0 and is shown as "02:05".
                            val h = secs / 3600; val m = (secs % 3600) / 60; val s = secs % 60
                            val timeStr = if (h > 0) String.format("%02d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
                            Toast.makeText(activity, "Reanudando desde $timeStr", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            Player.STATE_ENDED -> {
                activity.loadingView?.visibility = View.GONE
                activity.controllerOverlay?.visibility = View.VISIBLE
                activity.cancelRefresh()
                activity.saveProgress()

// ── "El cap. X va a comenzar" ─────────────────────────────────────
                val esSerieFlag = activity.intent.getBooleanExtra("esSerie", false)
                // A null channelList counts as one item, so with currentIndex 0 hayMas is false.
                val listaSize   = activity.channelList?.size ?: 1
                val hayMas      = activity.currentIndex + 1 < listaSize

                if (esSerieFlag && hayMas) {
                    // The countdown reuses the playerTitle view. If that view is missing, nothing
                    // else runs for ENDED.
                    val countdownText = activity.findViewById<TextView>(R.id.playerTitle)
                    if (countdownText != null) {
                        // Cleared before the countdown starts, so onFinish advances unless
                        // something sets nextEpisodeCancelled meanwhile.
                        activity.nextEpisodeCancelled = false

                        countdownText.visibility = View.VISIBLE
                        countdownText.isFocusable = true
                        countdownText.isClickable = true
                        countdownText.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.server_manager_anim))
                        // The previous nextEpisodeTimer is cancelled before being replaced, so only one
                        // countdown can call playNextEpisode.
                        activity.nextEpisodeTimer?.cancel()

                        countdownText.setOnClickListener { activity.playNextEpisode() }
                        // This replaces any key listener already on playerView. MEDIA_NEXT on
                        // key-down skips the countdown; every other key returns false and is
                        // handled as usual.
                        activity.findViewById<View>(R.id.playerView)
                            ?.setOnKeyListener { _, kc, e ->
                                if (e.action == KeyEvent.ACTION_DOWN && kc == KeyEvent.KEYCODE_MEDIA_NEXT) {
                                    activity.playNextEpisode(); true
                                } else false
                            }

                        activity.nextEpisodeTimer = object : CountDownTimer(15000, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                val s = millisUntilFinished / 1000
                                // s is whole seconds left, rounded down. Example: 12,700 ms shows
                                // "00:12" and 9,400 ms shows "00:09". s of 0 shows the "está
                                // comenzando" text.
                                countdownText.text = when {
                                    s >= 10 -> "El cap. ${activity.currentIndex + 1} va a comenzar en 00:$s"
                                    s >  0  -> "El cap. ${activity.currentIndex + 1} va a comenzar en 00:0$s"
                                    else    -> "El cap. ${activity.currentIndex + 1} está comenzando"
                                }
                            }
                            override fun onFinish() {
                                // playNextEpisode runs only if nothing set nextEpisodeCancelled
                                // during the 15 s.
                                if (!activity.nextEpisodeCancelled) activity.playNextEpisode()
                            }
                        }.start()
                        return
                    }
                } else if (activity.isAudioOnlyStream()) {
                    // ── Fijar carátula de audio/radio cuando llega STATE_ENDED ─────
                    val ch = activity.channelList?.getOrNull(activity.currentIndex)
                    // The cover is ico when it is not blank, otherwise iconpng, otherwise "". A
                    // null channel or a null ico gives "".
                    val cover = ch?.ico?.let { if (it.isBlank()) ch?.iconpng ?: "" else it } ?: ""
                    // With no channel at currentIndex, the title falls back to currentTitle.
                    val title = ch?.name ?: activity.currentTitle
                    activity.setChannelOverride(title, cover)
                }
            }

            // IDLE only cancels the refresh and leaves the views as they are.
            Player.STATE_IDLE -> activity.cancelRefresh()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        activity.loadingView?.visibility = View.GONE
        activity.controllerOverlay?.visibility = View.VISIBLE
        activity.cancelRefresh()

        // ── Fuera de la ventana en directo: volver a la posición por defecto y preparar ────
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            // Falling behind the live window is handled by jumping to the default position and
            // preparing again. This uses no retry and shows no toast.
            activity.player?.seekToDefaultPosition()
            activity.player?.prepare()
            return
        }

        val cause = error.cause
        val isServidorResponse = cause is HttpDataSource.InvalidResponseCodeException
        // code is null when the cause is not an HTTP response error.
        val code = (cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode

        // ── Reintentos (no en 401/403/404) ──────
        val shouldRetry = when {
            // 401, 403 and 404 are never retried, even when retries remain.
            isServidorResponse && (code == 401 || code == 403 || code == 404) -> false
            // A retry also needs budget left (retryCount below maxRetries) and a non-empty
            // currentUrl.
            activity.retryCount < activity.maxRetries &&
                    !activity.currentUrl.isNullOrEmpty() -> true
            else -> false
        }

        if (shouldRetry) {
            activity.retryCount++
            activity.loadingView?.visibility = View.VISIBLE
            // The delay grows by 1200 ms per attempt: 1200 ms for the first retry, 2400 ms for the
            // second, 3600 ms for the third.
            val retryDelay = activity.retryCount * 1200L
            // Passing null clears every pending callback and message on mainHandler, not only
            // earlier retries, so only this retry stays queued.
            activity.mainHandler.removeCallbacksAndMessages(null)
            activity.mainHandler.postDelayed(PlayerDelayedAction(activity, 3), retryDelay)
            return
        }

        // ── Error definitivo: fijar carátula con título real ──────────
        if (activity.isAudioOnlyStream()) {
            // An audio-only stream sets its cover and title and returns early. It gets no toast
            // and the player is not stopped.
            val ch = activity.channelList?.getOrNull(activity.currentIndex)
            val cover = ch?.ico?.let { if (it.isBlank()) ch?.iconpng ?: "" else it } ?: ""
            val title = ch?.name ?: activity.currentTitle
            activity.setChannelOverride(title, cover)
            return
        }

        // errorShown limits the error toast to one until the next READY resets it.
        if (!activity.errorShown) {
            activity.errorShown = true
            when {
                // Codes other than 401, 403 and 404 use the generic text, for example "Error en
                // servidor (500)".
                isServidorResponse -> {
                    when (code) {
                        401 -> activity.showToast("Error 401: No autorizado")
                        403 -> activity.showToast("Error 403: Acceso denegado")
                        404 -> activity.showToast("Error 404: Canal no disponible")
                        else -> activity.showToast("Error en servidor (${code})")
                    }
                }
                // InvalidResponseCodeException is a subclass of HttpDataSourceException, so it
                // must be tested first or HTTP status errors would land in this branch.
                cause is HttpDataSource.HttpDataSourceException -> {
                    activity.showToast("Error de conexión con el canal")
                }
                else -> {
                    activity.showToast("Error de reproducción: canal no disponible")
                }
            }
        }

        // ── Detener reproducción tras error definitivo ────────────────────
        activity.player?.stop()
    }

    override fun onTracksChanged(tracks: Tracks) {
        // A group counts only if it holds at least one track of that type.
        val hasVideo = tracks.groups.any { it.type == C.TRACK_TYPE_VIDEO && it.length > 0 }
        val hasAudio = tracks.groups.any { it.type == C.TRACK_TYPE_AUDIO && it.length > 0 }
        if (!hasVideo && hasAudio) {
            // runOnUiThread runs the action at once when already on the UI thread and posts it
            // otherwise.
            activity.runOnUiThread(PlayerDelayedAction(activity, 2))
        }
    }

}
