/*
 * Plays the item at the intent's "position" in the PlayerData list, and moves through that list
 * with the channel buttons, the picker and the next-episode countdown. playChannel picks how the
 * stream address is reached and passes the result to callback classes. playUrl records the URL,
 * DRM and headers, and startPlayback builds an ExoPlayer media source from them with streamHeaders
 * underneath. currentIndex and channelList are shared state: playIndex, currentChannel, the info
 * bar and the favourite icon all read them. onDestroy clears the handlers and the Volley queue
 * around releasing the player.
 */
package com.torlavio.tv

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.torlavio.tv.AdapterBuscador.FocusScaleListener
import com.torlavio.tv.Utils.ClearKey
import com.torlavio.tv.Utils.CryptoUtils
import com.torlavio.tv.Utils.EmbedStreamResolver
import com.torlavio.tv.Utils.EpgManager
import com.torlavio.tv.Utils.FavoritesManager
import com.torlavio.tv.Utils.HttpClientProvider
import com.torlavio.tv.Utils.SecurityGuard
import com.torlavio.tv.Utils.StreamInfo
import com.torlavio.tv.Utils.StreamResolver
import app.dispatch.CallbackDispatcher
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Plays a channel, film or episode with ExoPlayer. The starter stores the playlist in PlayerData
 * and sends the item's fields as extras; "position" is the index into that list.
 */
class PlayerActivity : BaseActivity() {

    companion object {
        /** Puts the focus on the first control, so a remote has somewhere to land. */
        @JvmStatic
        fun prepareControls(activity: PlayerActivity) {
            (activity.findViewById<View>(R.id.btnPlayPause) ?: activity.favoriteIcon)?.requestFocus()
        }

        /**
         * The channel's own headers (a JSON object, or "Name: value" entries on lines or between
         * '|') with [extra] on top; blank values are left out.
         */
        fun mergeHeaders(base: String?, extra: Map<String, String>): Map<String, String> {
            // A LinkedHashMap keeps the order of first insertion; a repeated name keeps its last
            // value.
            val merged = LinkedHashMap<String, String>()
            // A null base becomes empty, which gives no parsed entries, so only extra remains.
            val raw = base?.trim().orEmpty()
            // A leading brace means JSON; malformed JSON gives no base entries instead of
            // throwing.
            if (raw.startsWith("{")) {
                runCatching { JSONObject(raw) }.getOrNull()?.let { json ->
                    json.keys().forEach { key -> merged[key] = json.optString(key) }
                }
            } else {
                // Entries are split on newlines and '|'. For example, "Referer: x|Token=abc" gives
                // Referer → x and Token → abc.
                raw.split('\n', '|').forEach { entry ->
                    val cut = entry.indexOf(':').takeIf { it > 0 } ?: entry.indexOf('=')
                    // An entry with no separator, or with the separator first, is dropped. Both
                    // sides are trimmed.
                    if (cut > 0) merged[entry.substring(0, cut).trim()] = entry.substring(cut + 1).trim()
                }
            }
            // Keys of extra replace parsed ones of the same name.
            merged.putAll(extra)
            // Filtering comes after the merge, so a blank value in extra removes that header
            // instead of sending it empty.
            return merged.filter { it.key.isNotBlank() && it.value.isNotBlank() }
        }
    }

    /**
     * Created in onCreate, and set to null in onDestroy after release; the methods here reach it
     * through null checks, so late calls do nothing.
     */
    @JvmField var player: ExoPlayer? = null
    @JvmField var playerView: StyledPlayerView? = null
    @JvmField var favoriteIcon: View? = null
    @JvmField var controllerOverlay: View? = null
    /**
     * Made visible when playUrl starts a URL, and hidden by setChannelOverride.
     */
    var loadingView: View? = null

    /**
     * Main-thread handler for hideControlsRunnable; scheduleHideControls resets the delay on each
     * call.
     */
    @JvmField val hideHandler = Handler(Looper.getMainLooper())
    @JvmField val hideControlsRunnable: Runnable = PlayerDelayedAction(this, 0)
    /**
     * Only refreshRunnable runs on this handler; cancelRefresh removes it from here alone.
     */
    val refreshHandler = Handler(Looper.getMainLooper())
    /**
     * onDestroy clears all of its callbacks.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /** Every 5 s while playing: saves the position, refreshes the info bar and, near an episode's end, starts the next-chapter countdown. */
    val refreshRunnable: Runnable = object : Runnable {
        override fun run() {
            // Both calls run before the player check: saveProgress returns on its own without a
            // player, and the info bar doesn't need one.
            saveProgress()
            refreshInfoBar()
            // With no player the loop ends, because returning here skips the repost at the bottom.
            val p = player ?: return
            // False on the last item, or when there is no list.
            val hasNext = currentIndex + 1 < (channelList?.size ?: 0)
            // The null check keeps a second countdown from starting while one is held. For
            // example, a duration of 600 000 ms at position 585 000 leaves 15 000 ms, which is
            // inside 10 001..20 000; with ticks every 5 s, normal play has at least one tick land
            // in that 10 s window.
            if (intent.getBooleanExtra("esSerie", false) && hasNext && nextChapterTimer == null &&
                p.duration > 0 && p.duration - p.currentPosition in 10_001..20_000) {
                // Clears the flag that cancelNextEpisodeTimers set, for the new countdown.
                nextChapterCancelled = false
                // The countdown shows in playerTitle, which onCreate wired to KeyHandler kind 3;
                // if the layout lacks that view, no timer starts.
                findViewById<TextView>(R.id.playerTitle)?.let { countdown ->
                    countdown.visibility = View.VISIBLE
                    // start() returns the timer, so the field holds the running countdown for
                    // cancelNextEpisodeTimers to cancel.
                    nextChapterTimer = NextChapterTimer(countdown, this@PlayerActivity).start()
                }
            }
            // Reposting itself makes the 5 s loop; cancelRefresh removes the pending run.
            refreshHandler.postDelayed(this, 5000)
        }
    }

    /**
     * Index into channelList. playIndex wraps it into range; the value from the intent is taken as
     * given, and currentChannel returns null when it is out of range.
     */
    @JvmField var currentIndex = 0
    /**
     * These five fields hold the last arguments to playUrl, stored even when the URL is empty, so
     * playUrl can be called again with them.
     */
    @JvmField var currentUrl: String? = null
    @JvmField var currentDrmLicense: String? = null
    @JvmField var currentDrmScheme: String? = null
    @JvmField var currentTitle: String? = null
    @JvmField var currentHeaders: Map<String, String>? = null
    /**
     * Set while the channel picker is open and cleared by playIndex.
     */
    @JvmField var isSwitchingChannel = false
    @JvmField var trackDialogOpen = false
    @JvmField var nextChapterCancelled = false
    /**
     * fetchToken reads this pair before the jwt_cache preferences; an expiry of 0 falls back to
     * the stored "exp".
     */
    @JvmField var jwtToken: String? = null
    @JvmField var jwtExpiry = 0L
    /**
     * Same pair for the "now" token, whose preferences file is jwt_cache_now.
     */
    @JvmField var jwtNowToken: String? = null
    @JvmField var jwtNowExpiry = 0L

    /**
     * Taken from PlayerData in onCreate; switching and the picker use this list.
     */
    var channelList: List<Channel>? = null
    var errorShown = false
    var retryCount = 0
    val maxRetries = 3
    /**
     * playUrl resets it to false for each new URL.
     */
    var resumeChecked = false
    /**
     * The played URL, used as the prefix of the progress keys; it stays null until a URL plays, so
     * saveProgress saves nothing before then.
     */
    var playbackKey: String? = null
    /**
     * Separate from nextChapterTimer; cancelNextEpisodeTimers stops both.
     */
    var nextEpisodeTimer: CountDownTimer? = null
    var nextEpisodeCancelled = false
    private var nextChapterTimer: CountDownTimer? = null
    /** User agent, referer, origin, cookie and xauth of the item being played, sent with every request. */
    private var streamHeaders: Map<String, String> = emptyMap()
    /**
     * Created lazily by requestQueue and stopped in onDestroy.
     */
    private var volleyQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        // The checks run before any view or player exists, so a violation ends the screen without
        // starting playback.
        SecurityGuard.init(this)
        SecurityGuard.checkPackageCloned()
        val violation = SecurityChecker.findViolation(this)
        if (violation != null) {
            SecurityGuard.reportViolation(this, violation)
            Toast.makeText(this, violation, Toast.LENGTH_LONG).show()
            // finishAffinity closes the task's activities; the return skips the rest of onCreate.
            finishAffinity()
            return
        }

        playerView = findViewById(R.id.playerView)
        loadingView = findViewById(R.id.loadingView)
        controllerOverlay = findViewById(R.id.controllerOverlay)
        favoriteIcon = findViewById(R.id.favoriteIcon)

        // PlayerListener gets the player itself as well as the activity.
        val exoPlayer = ExoPlayer.Builder(this).build()
        exoPlayer.addListener(PlayerListener(this, exoPlayer))
        player = exoPlayer
        playerView?.player = exoPlayer
        // The resize mode is kept in player_prefs, which is the same file handed to
        // ActionClickListener on btnResize below; it defaults to RESIZE_MODE_FIT.
        playerView?.resizeMode = getSharedPreferences("player_prefs", Context.MODE_PRIVATE)
            .getInt("resize_mode", AspectRatioFrameLayout.RESIZE_MODE_FIT)
        @Suppress("DEPRECATION")
        playerView?.setControllerVisibilityListener(PlayerVisibilityListener(this))

        // Toggling playWhenReady pauses and resumes without resetting the position.
        findViewById<View>(R.id.btnPlayPause).setOnClickListener { exoPlayer.playWhenReady = !exoPlayer.playWhenReady }
        // The number given to PlayerClickListener picks its action, and each button gets its own.
        findViewById<View>(R.id.btnChannelUp).setOnClickListener(PlayerClickListener(this, 10))
        findViewById<View>(R.id.btnChannelDown).setOnClickListener(PlayerClickListener(this, 9))
        findViewById<View>(R.id.btnChannelMenu).setOnClickListener(PlayerClickListener(this, 8))
        findViewById<View>(R.id.btnTracks).setOnClickListener(PlayerClickListener(this, 3))
        favoriteIcon?.setOnClickListener(PlayerClickListener(this, 4))
        findViewById<View>(R.id.channelCover).setOnClickListener(PlayerClickListener(this, 6))
        findViewById<View>(R.id.playerTitle).setOnClickListener(PlayerClickListener(this, 11))
        // The next-episode countdown: OK plays the next episode, BACK stops the countdown.
        findViewById<View>(R.id.playerTitle).setOnKeyListener(KeyHandler(this, 3))
        findViewById<View>(R.id.btnResize).setOnClickListener(ActionClickListener(1, this, getSharedPreferences("player_prefs", Context.MODE_PRIVATE)))
        // FocusScaleListener kinds run from 7 to 12 in this list's order, so reordering the ids
        // changes the kind each button gets.
        listOf(R.id.btnChannelDown, R.id.btnPlayPause, R.id.btnChannelUp, R.id.btnChannelMenu, R.id.btnTracks, R.id.favoriteIcon)
            .forEachIndexed { i, id -> findViewById<View>(id).onFocusChangeListener = FocusScaleListener(7 + i) }

        // The list must be set before updateFavoriteIcon and playChannel, since both go through
        // currentChannel.
        channelList = PlayerData.getChannelList()
        // Defaults to 0 when the starter sends no position.
        currentIndex = intent.getIntExtra("position", 0)
        val title = extra("titulo")
        findViewById<TextView>(R.id.channelNameBadge)?.text = title
        updateFavoriteIcon()
        // The first item plays from the intent's extras; later items come from list entries
        // through playIndex.
        playChannel(extra("url"), extra("drm_licence_uri"), extra("drm_scheme"), title, extra("cookie"),
            extra("xauth"), extra("web"), extra("headers"), extra("check"), extra("device_uuid"),
            extra("token_now"), extra("cdn_url"), extra("location_url"))
    }

    /**
     * A missing extra becomes an empty string, which playChannel's isNotEmpty checks treat as
     * absent.
     */
    private fun extra(key: String): String = intent.getStringExtra(key) ?: ""

    override fun onPause() {
        super.onPause()
        // Saving before pausing keeps the position when the screen is left.
        saveProgress()
        player?.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        // Resumes on return; startPlayback also sets playWhenReady when a source is first
        // prepared.
        player?.playWhenReady = true
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Picture-in-picture happens only from API 26 on, and only while playing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && player?.isPlaying == true) {
            PipCompat.enterPictureInPicture(this, PipCompat.newPictureInPictureParamsBuilder().build())
        }
    }

    override fun onDestroy() {
        // Pending runnables are removed before the player is released, and player is then nulled,
        // so the null-checked methods return.
        cancelRefresh()
        cancelNextEpisodeTimers()
        mainHandler.removeCallbacksAndMessages(null)
        hideHandler.removeCallbacksAndMessages(null)
        player?.release()
        player = null
        // Stopping the queue halts its dispatchers, so queued token requests are not processed
        // after the screen is gone.
        volleyQueue?.stop()
        super.onDestroy()
    }

    /** Plays [url] with the given DRM and headers; these are kept so a retry can play them again. */
    fun playUrl(url: String?, drmLicense: String?, drmScheme: String?, title: String?, headers: Map<String, String>?) {
        // State is stored before the empty check, so even an empty URL updates what a later replay
        // would use.
        currentUrl = url
        currentDrmLicense = drmLicense
        currentDrmScheme = drmScheme
        currentTitle = title
        currentHeaders = headers
        if (url.isNullOrEmpty()) return
        // The URL becomes the progress key for saveProgress.
        playbackKey = url
        resumeChecked = false
        loadingView?.visibility = View.VISIBLE
        // ClearKey applies only when the scheme matches "clearkey" in any case and a licence is
        // given; any other scheme plays without a DRM manager here.
        if (drmScheme.equals("clearkey", ignoreCase = true) && !drmLicense.isNullOrEmpty()) {
            // The licence is fetched with a blocking call, so off the main thread.
            Thread {
                val drm = ClearKey(this, HttpClientProvider.mainClient).create(drmScheme, drmLicense)
                // Back on the main thread; if the screen was destroyed meanwhile, playback is
                // skipped.
                runOnUiThread { if (!isDestroyed) startPlayback(url, headers, drm) }
            }.start()
        } else {
            startPlayback(url, headers, null)
        }
    }

    /** Plays [url] with DRM data and the channel's own headers given as a string. */
    fun playUrl(url: String, drmLicense: String?, drmScheme: String?, title: String?, rawHeaders: String?) {
        // Parses the raw header string with no extra headers.
        playUrl(url, drmLicense, drmScheme, title, mergeHeaders(rawHeaders, emptyMap()))
    }

    private fun startPlayback(url: String, headers: Map<String, String>?, drm: DefaultDrmSessionManager?) {
        // Does nothing once the player is released.
        val exoPlayer = player ?: return
        // Per-item headers win over streamHeaders of the same name. For example, a streamHeaders
        // User-Agent A plus a headers User-Agent B sends B.
        val requestHeaders = streamHeaders + (headers ?: emptyMap())
        // Cross-protocol redirects are followed, such as http to https.
        val dataSource = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setDefaultRequestProperties(requestHeaders)
        // The agent is also set on the factory itself, which otherwise uses its own default agent.
        requestHeaders["User-Agent"]?.let { dataSource.setUserAgent(it) }
        val sources = DefaultMediaSourceFactory(dataSource)
        // Without a DRM manager, the factory's default provider stays.
        if (drm != null) sources.setDrmSessionManagerProvider(DrmSessionProvider(drm))
        // Replaces any previous source; prepare and playWhenReady then start it.
        exoPlayer.setMediaSource(sources.createMediaSource(MediaItem.fromUri(url)))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    /**
     * Works out how the item's stream is reached (YouTube, an embed page, a location redirect, a
     * token-signed CDN URL or a plain URL) and plays it.
     */
    fun playChannel(uri: String, drmLicenseUrl: String, drmScheme: String, name: String, cookie: String,
                    xauth: String, web: String, headers: String, check: String, deviceUuid: String,
                    tokenNow: String, cdnUrl: String, locationUrl: String) {
        // Uses the decrypted form when decryptAES2 returns one; an empty result leaves uri as it
        // is.
        val url = CryptoUtils.decryptAES2(this, uri).ifEmpty { uri }
        // The list entry counts only when its uri matches, so fields of a different item are not
        // mixed in.
        val channel = currentChannel()?.takeIf { it.uri == uri }
        // The entry's user_agent, else its agente; with no matching entry, the extras of the same
        // names.
        val userAgent = channel?.let { it.user_agent.ifEmpty { it.agente } } ?: extra("user_agent").ifEmpty { extra("agente") }
        // Blank values are dropped so no empty header is sent; startPlayback lays the per-item
        // headers over these.
        streamHeaders = mapOf("User-Agent" to userAgent, "Referer" to (channel?.referer ?: extra("referer")),
            "Origin" to (channel?.origin ?: extra("origin")), "Cookie" to cookie, "xauthorization" to xauth)
            .filterValues { it.isNotBlank() }
        currentTitle = name
        findViewById<TextView>(R.id.txt_channel_name_player)?.text = name
        // Stops the 5 s refresh loop while the new stream is resolved.
        cancelRefresh()
        // Branches are tested in order: YouTube before embed, then locationUrl, and only then the
        // CDN token paths.
        when {
            // A failed resolve gives StreamInfo with an empty address instead of null.
            StreamResolver.isYoutubeSource(url) -> StreamResolver.resolveAsync(url) { info ->
                // An item of the list carries its own logo for when nothing is live.
                if (channel != null) ChannelStreamCallback(this, name, drmLicenseUrl, drmScheme, headers, channel, 2).invoke(info ?: StreamInfo(""))
                else StreamUrlCallback(this, name, drmLicenseUrl, drmScheme, headers, 4).invoke(info ?: StreamInfo(""))
            }
            EmbedStreamResolver.isEmbedUrl(url) -> EmbedStreamResolver.resolve(url) { direct, found ->
                // A resolver service has no page to fall back on; an embed page goes to the web player.
                if (url.contains("resolver") || url.contains("morencius")) StreamHeadersCallback(this, headers, drmLicenseUrl, drmScheme, name, 0).invoke(direct, found)
                else StreamFallbackCallback(this, headers, drmLicenseUrl, drmScheme, name, url, intent.getBooleanExtra("esSerie", false), 0).invoke(direct, found)
            }
            // Launched in lifecycleScope, so it is cancelled with the screen.
            locationUrl.isNotEmpty() -> lifecycleScope.launch {
                resolvePlaybackCoroutine(this@PlayerActivity, locationUrl, url, drmLicenseUrl, drmScheme, name, headers)
            }
            // The "now" path needs both cdnUrl and tokenNow, and tokenNow is the endpoint asked
            // for the token.
            cdnUrl.isNotEmpty() && tokenNow.isNotEmpty() -> fetchToken(true, tokenNow, deviceUuid) { token ->
                TokenFetcher(StreamUrlCallback(this, drmLicenseUrl, drmScheme, name, headers, 3), this, url, cdnUrl).invoke(token)
            }
            // Without tokenNow, the check value is the JWT endpoint.
            cdnUrl.isNotEmpty() -> fetchToken(false, check, deviceUuid) { jwt ->
                TokenFetcher(StreamUrlCallback(this, drmLicenseUrl, drmScheme, name, headers, 2), url, cdnUrl, this).invoke(jwt)
            }
            else -> CookieStreamCallback(xauth, this, headers, drmLicenseUrl, drmScheme, name, 0).invoke(cookie, url)
        }
    }

    /**
     * Hands [callback] the JWT ("now" token when [now]) that is still valid in memory or in its
     * preferences file, or else asks [endpoint] for a new one (null when there is none).
     */
    private fun fetchToken(now: Boolean, endpoint: String, deviceUuid: String, callback: (String?) -> Unit) {
        // Each token kind has its own preferences file, so the two never overwrite each other.
        val prefs = getSharedPreferences(if (now) "jwt_cache_now" else "jwt_cache", Context.MODE_PRIVATE)
        // The token in memory comes first, then the stored "jwt".
        val token = (if (now) jwtNowToken else jwtToken) ?: prefs.getString("jwt", null)
        // An in-memory expiry of 0 or less falls back to the stored "exp", in ms.
        val expiry = (if (now) jwtNowExpiry else jwtExpiry).takeIf { it > 0 } ?: prefs.getLong("exp", 0L)
        // A token is reused only while its expiry is later than now; one expiring exactly now is
        // fetched again.
        if (token != null && expiry > System.currentTimeMillis()) {
            callback(token)
            return
        }
        // With no endpoint, no token can be fetched, so the callback gets null.
        if (endpoint.isEmpty()) {
            callback(null)
            return
        }
        // CallbackDispatcher kind 18 handles the "now" token and kind 0 the JWT; both get the
        // response body and the callback.
        @Suppress("UNCHECKED_CAST")
        val listener = CallbackDispatcher(if (now) 18 else 0, callback, this) as Response.Listener<String>
        // A failed request calls the callback with null.
        val request = object : StringRequest(Request.Method.GET, endpoint, listener, Response.ErrorListener { callback(null) }) {
            // The device_uuid header is sent only when one is given.
            override fun getHeaders(): Map<String, String> =
                if (deviceUuid.isEmpty()) emptyMap() else mapOf("device_uuid" to deviceUuid)
        }
        // All requests share one queue, so onDestroy can stop them together.
        requestQueue().add(request)
    }

    /** The one Volley queue of this screen's token requests; it stops with the screen. */
    fun requestQueue(): RequestQueue = volleyQueue ?: Volley.newRequestQueue(this).also { volleyQueue = it }

    /** Expiry in ms of a JWT, from its "exp" claim; 0 when it can't be read. */
    fun getJwtExpiry(token: String): Long = runCatching {
        // Decodes the middle part of header.payload.signature as base64url without padding; a
        // token with no '.' throws, and runCatching turns that into 0.
        val payload = String(Base64.decode(token.split('.')[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
        // "exp" is in seconds; multiplying by 1000 gives ms, so an exp of 100 becomes 100 000.
        JSONObject(payload).getLong("exp") * 1000L
    }.getOrDefault(0L)

    /** [videoUrl] with the query (the fresh token) of [freshUrl]. */
    fun rewriteTokenUrl(freshUrl: String, videoUrl: String): String =
        if (freshUrl.contains('?')) videoUrl.substringBefore('?') + "?" + freshUrl.substringAfter('?') else freshUrl

    /**
     * Null when there is no list or the index is out of range.
     */
    fun currentChannel(): Channel? = channelList?.getOrNull(currentIndex)

    private fun playIndex(index: Int) {
        val list = channelList ?: return
        if (list.isEmpty()) return
        // Wraps both ways: with 5 items, index -1 gives 4 and index 5 gives 0.
        currentIndex = (index + list.size) % list.size
        val channel = list[currentIndex]
        findViewById<TextView>(R.id.channelNameBadge)?.text = channel.name
        // Ends a channel switch, whatever started it.
        isSwitchingChannel = false
        updateFavoriteIcon()
        // A radio item keeps its cover; any other item shows the video.
        if (!isRadioChannel()) revealPlayer()
        // Plays from the list entry's own fields, not the intent's extras.
        playChannel(channel.uri, channel.drm_license_url, channel.drm_scheme, channel.name, channel.cookie,
            channel.xauth, channel.web, channel.headers, channel.check, channel.device_uuid,
            channel.token_now, channel.cdn_url, channel.location_url)
    }

    fun playPrevious() = playIndex(currentIndex - 1)

    fun playNext() = playIndex(currentIndex + 1)

    /** The next item of a series; the countdowns end here. */
    fun playNextEpisode() {
        // Cancelling first sets both cancelled flags before the switch.
        cancelNextEpisodeTimers()
        findViewById<View>(R.id.playerTitle)?.visibility = View.GONE
        // On the last episode nothing plays; unlike playNext, this does not wrap to the first.
        if (currentIndex + 1 < (channelList?.size ?: 0)) playIndex(currentIndex + 1)
    }

    /** Stops both next-episode countdowns. */
    fun cancelNextEpisodeTimers() {
        // The flags are set before the timers are cancelled, so code that checks them sees the
        // stop.
        nextEpisodeCancelled = true
        nextChapterCancelled = true
        nextEpisodeTimer?.cancel()
        nextEpisodeTimer = null
        nextChapterTimer?.cancel()
        nextChapterTimer = null
    }

    fun seekBack() {
        // Clamped at 0: at 3 000 ms, a seek back goes to 0 rather than -7 000.
        player?.let { it.seekTo(maxOf(0L, it.currentPosition - 10_000L)) }
    }

    fun seekForward() {
        // No upper clamp is applied here.
        player?.let { it.seekTo(it.currentPosition + 10_000L) }
    }

    fun scheduleHideControls(delayMs: Long) {
        // Removing first leaves a single pending hide, so each call restarts the delay.
        hideHandler.removeCallbacks(hideControlsRunnable)
        hideHandler.postDelayed(hideControlsRunnable, delayMs)
    }

    fun cancelRefresh() {
        refreshHandler.removeCallbacks(refreshRunnable)
    }

    /** Keeps the position of a film or episode, so that it can resume there. */
    fun saveProgress() {
        // Nothing is saved without a played URL, or while ExoPlayer reports no known duration.
        val p = player ?: return
        val key = playbackKey ?: return
        if (p.duration <= 0) return
        // Keys are the URL plus "_pos" and "_dur", and apply() writes them asynchronously.
        getSharedPreferences("mar_playback_progress", Context.MODE_PRIVATE).edit()
            .putLong("${key}_pos", p.currentPosition).putLong("${key}_dur", p.duration).apply()
    }

    fun isAudioOnlyStream(): Boolean {
        // False when there is no player.
        val groups = player?.currentTracks?.groups ?: return false
        // Audio-only means no video group with tracks and at least one audio group with tracks; an
        // empty track list gives false.
        return groups.none { it.type == com.google.android.exoplayer2.C.TRACK_TYPE_VIDEO && it.length > 0 } &&
            groups.any { it.type == com.google.android.exoplayer2.C.TRACK_TYPE_AUDIO && it.length > 0 }
    }

    /**
     * True when tipo contains "radio" in any case; a null tipo or no channel gives false.
     */
    fun isRadioChannel(): Boolean = currentChannel()?.tipo?.contains("radio", ignoreCase = true) == true

    /** Hides the cover and shows the video again. */
    fun revealPlayer() {
        findViewById<View>(R.id.channelCover)?.visibility = View.GONE
        playerView?.visibility = View.VISIBLE
    }

    /** The list of channels to switch to; picking one ends the switch. */
    fun showChannelPicker() {
        // Copies the list for the dialog and its listener; with no list, no picker opens.
        val channels = ArrayList(channelList ?: return)
        // Cleared by playIndex once a channel is picked.
        isSwitchingChannel = true
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, channels.map { it.name })
        val dialog = Dialog(this)
        dialog.setContentView(list)
        list.onItemClickListener = ChannelSelectListener(channels, this, dialog)
        dialog.show()
        // Setting the selection after show opens the list at the current item.
        list.setSelection(currentIndex)
    }

    /** The cover of an audio-only stream, pulsing. */
    fun showAudioCover() {
        val channel = currentChannel()
        // Uses ico, or iconpng when ico is blank; with no channel the URL is empty and the
        // fallback logo shows.
        setChannelOverride(channel?.name ?: currentTitle, channel?.ico?.ifBlank { channel.iconpng } ?: "")
        findViewById<View>(R.id.channelCover)?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.server_manager_anim))
    }

    /** Shows the channel's name and logo in place of the video. */
    fun setChannelOverride(title: String?, coverUrl: String) {
        // Hides the loading view that playUrl showed.
        loadingView?.visibility = View.GONE
        findViewById<TextView>(R.id.channelCoverTitle)?.text = title ?: ""
        val image = findViewById<ImageView>(R.id.channelCoverImage)
        // No address loads null: that cancels the last load and shows the placeholder, not an old logo.
        if (image != null) Glide.with(this).load(coverUrl.ifEmpty { null }).fallback(R.drawable.logo).into(image)
        findViewById<View>(R.id.channelCover)?.visibility = View.VISIBLE
    }

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun updateFavoriteIcon() {
        val channel = currentChannel()
        // Unselected when there is no current channel.
        favoriteIcon?.isSelected = channel != null && FavoritesManager.INSTANCE.isFavorite(this, channel)
    }

    /** Name and programme of the channel, from the EPG when it has one. */
    fun refreshInfoBar() {
        val channel = currentChannel()
        findViewById<TextView>(R.id.txt_channel_name_player)?.text = channel?.name ?: currentTitle
        // Without the EPG text view, nothing more is done.
        val info = findViewById<TextView>(R.id.txt_epg_info) ?: return
        val program = channel?.let { EpgManager.findProgram(it.epg_id, it.name) }
        // The text is the programme's startTime, " - ", endTime, two spaces and its title; it is
        // empty when there is no programme.
        PlayerInfoCallback(this, info, 0).invoke(program?.let { "${it.startTime} - ${it.endTime}  ${it.title}" } ?: "")
    }

    /** How far the current programme has gone. */
    fun refreshProgress() {
        val bar = findViewById<ProgressBar>(R.id.epgProgress) ?: return
        val program = currentChannel()?.let { EpgManager.findProgram(it.epg_id, it.name) }
        bar.visibility = if (program != null) View.VISIBLE else View.GONE
        // No programme sets 0 and hides the bar.
        bar.progress = program?.progressPercent ?: 0
    }

    /** Resolves the YouTube neighbours of the current item ahead of time. */
    fun prefetchNeighbors() {
        val list = channelList ?: return
        // Only the items directly before and after; at either end of the list there is one, since
        // this does not wrap like playIndex does.
        val neighbors = listOfNotNull(list.getOrNull(currentIndex - 1), list.getOrNull(currentIndex + 1))
            .map { it.uri }.filter { StreamResolver.isYoutubeSource(it) }
        StreamResolver.prefetchAll(this, neighbors)
    }
}
