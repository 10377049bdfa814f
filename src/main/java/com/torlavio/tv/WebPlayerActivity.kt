/*
 * Loads a page, or a YouTube video's embed player, into a WebView and drives the page's first
 * video element with injected scripts, while the activity itself serves as the page's "WebPlayer"
 * object. Two main-thread handlers carry the work: one holds the load timeout, the resume task and
 * the bridge reports, the other the state polls, the controls' hide timer and the held-seek
 * repeat. Each poll report flows through onState. On the first report after a load it runs the
 * load's timeout task early and resumes. It then keeps the play icon, the saved position and the
 * next-item countdown in step with the video. PlayerData's channel list and channelIndex choose
 * what plays next, and isStopped, set by stopPlayback, silences every later report.
 */
package com.torlavio.tv

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.torlavio.tv.AdapterBuscador.FocusScaleListener
import com.torlavio.tv.Utils.CryptoUtils
import com.torlavio.tv.Utils.FavoritesManager
import com.torlavio.tv.Utils.SecurityGuard

/**
 * Plays pages whose video runs inside a WebView. The page is driven through JavaScript, and a
 * poll reports the video's state back through the "WebPlayer" bridge.
 */
class WebPlayerActivity : BaseActivity() {

    /**
     * Carries the load timeout, the onResume task and every bridge report; onDestroy clears it
     * last.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Carries the polls, the controls' hide timer and the held-seek repeat; stopPlayback clears
     * it, which ends the polling.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    /**
     * Set in onCreate from whether PlayerData's channel list has any item; without one, the
     * next-item countdown never starts.
     */
    @JvmField var hasChannelList = false
    /**
     * Index into PlayerData's channel list, from the "position" extra (0 when absent); playNext
     * raises it by one.
     */
    @JvmField var channelIndex = 0
    @JvmField var isSwitching = false
    /**
     * The held-seek repeat in onTouchPressed stops at its next turn once this is false.
     */
    @JvmField var touchActive = false
    @JvmField var pendingRunnable: Runnable? = null
    /**
     * The step in seconds of the seek button last pressed.
     */
    @JvmField var pressedPosition = 0

    lateinit var webView: WebView
    lateinit var btnWebPlayerFavorite: View
    lateinit var btnPlayPause: ImageView
    lateinit var btnWebCancelNext: TextView
    lateinit var nextEpisodeCountdownWeb: TextView
    lateinit var txtCurrentSource: TextView
    lateinit var loadingOverlay: View
    lateinit var controlsOverlay: View
    lateinit var fullscreenContainer: FrameLayout
    var customView: View? = null
    var customViewCallback: WebChromeClient.CustomViewCallback? = null
    var countdownTimer: CountDownTimer? = null
    var isCountdownActive = false
    var isSwitchingChannel = false
    var isResumePending = false
    /**
     * The address of the current load; saved progress goes under it plus "_pos" and "_dur", so a
     * key "abc" gives "abc_pos" and "abc_dur".
     */
    var progressKey: String? = null
    var aspectIndex = 0
    var isPlaying = false
    /**
     * Once true, reports already queued and any later ones do nothing.
     */
    var isStopped = false
    /**
     * Non-null while the next-item countdown runs, so the end report that every poll repeats
     * starts the countdown only once.
     */
    private var episodeTimer: CountDownTimer? = null
    /**
     * False after each load or reload; the first onState report then counts as the video's
     * discovery.
     */
    private var videoFound = false
    /**
     * Kind 0 is the task that scheduleHide posts 5 s out.
     */
    private val hideTask = WebPlayerTask(this, 0)
    /**
     * Both polls are posted once, on handler, in onCreate.
     */
    private val pollTask = WebPlayerPollRunnable(this, 1)
    private val audioPollTask = WebPlayerPollRunnable(this, 0)

    /** Blocks pop-up windows before the page's own scripts run. */
    val startScript = "window.open=function(){return null;};"
    /** Hides the page's own chrome, fits the video to the screen and starts it once. */
    val progressScript = "(function(){if(!document.getElementById('wp-style')){var s=document.createElement('style');s.id='wp-style';" +
        "s.textContent='header,nav,footer,aside,iframe[src*=\"ads\"],[class*=\"banner\"],[class*=\"popup\"]{display:none!important}" +
        "video{width:100vw!important;height:100vh!important;object-fit:contain;background:#000}';" +
        "(document.head||document.documentElement).appendChild(s);}" +
        "var v=document.querySelector('video');if(v&&v.paused&&!v.dataset.wpStarted){v.dataset.wpStarted='1';var p=v.play();if(p&&p.catch)p.catch(function(){});}})()"
    /** Reports position, length (ms), pause and end of the page's video. */
    val pollScript = "(function(){var v=document.querySelector('video');if(v&&window.WebPlayer){" +
        "WebPlayer.onState(Math.round(v.currentTime*1000),isFinite(v.duration)?Math.round(v.duration*1000):0,v.paused,v.ended);}})()"
    /**
     * Answers 'playing' or 'paused' after toggling, or '' without a video; evaluateJavascript
     * hands the callback that value JSON-encoded, quotes included.
     */
    private val toggleScript = "(function(){var v=document.querySelector('video');if(!v)return '';" +
        "if(v.paused){v.play();return 'playing';}v.pause();return 'paused';})()"
    /** Ad and tracking hosts whose pages and requests are refused. */
    val blockedHosts = listOf("doubleclick.net", "googlesyndication.com", "adservice.google", "popads.net",
        "popcash.net", "propellerads", "adsterra", "exoclick.com", "juicyads.com", "onclickads")

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_player)

        // The integrity check runs before any view is bound; on a violation the activity ends with
        // its lateinit views unset, which is why stopPlayback tests webView first.
        SecurityGuard.init(this)
        SecurityGuard.checkPackageCloned()
        val violation = SecurityChecker.findViolation(this)
        if (violation != null) {
            SecurityGuard.reportViolation(this, violation)
            Toast.makeText(this, violation, Toast.LENGTH_LONG).show()
            finishAffinity()
            return
        }

        webView = findViewById(R.id.webView)
        btnWebPlayerFavorite = findViewById(R.id.btnWebPlayerFavorite)
        btnPlayPause = findViewById(R.id.btnPlayPause)
        btnWebCancelNext = findViewById(R.id.btnWebCancelNext)
        nextEpisodeCountdownWeb = findViewById(R.id.nextEpisodeCountdownWeb)
        txtCurrentSource = findViewById(R.id.txtCurrentSource)
        loadingOverlay = findViewById(R.id.loadingOverlay)
        controlsOverlay = findViewById(R.id.controlsOverlay)
        fullscreenContainer = findViewById(R.id.fullscreenContainer)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Lets progressScript's play() and the autoplay=1 embed start without a tap.
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.webViewClient = PlayerWebViewClient(this)
        webView.webChromeClient = FullscreenChromeClient(this)
        // Exposes this activity to the page as the "WebPlayer" object that pollScript calls; the
        // page can reach only its @JavascriptInterface method, onState.
        webView.addJavascriptInterface(this, "WebPlayer")

        // Mode numbers select the action in WebPlayerClickListener; the next button and the
        // countdown text share mode 8, so tapping the countdown acts like Next.
        val buttons = mapOf(R.id.btnWebControls to 5, R.id.btnWebRewind to 9, R.id.btnPlayPause to 1,
            R.id.btnWebForward to 0, R.id.btnWebNext to 8, R.id.btnWebReload to 2, R.id.btnWebAspect to 4,
            R.id.btnWebFullscreen to 7, R.id.btnWebPlayerFavorite to 3, R.id.nextEpisodeCountdownWeb to 8)
        buttons.forEach { (id, mode) ->
            findViewById<View>(id).setOnClickListener(WebPlayerClickListener(this, mode))
            findViewById<View>(id).onFocusChangeListener = FocusScaleListener(23)
        }
        // Rewind and forward also take touches, with a step of -5 or +5 seconds.
        findViewById<View>(R.id.btnWebRewind).setOnTouchListener(WebPlayerTouchListener(this, -5))
        findViewById<View>(R.id.btnWebForward).setOnTouchListener(WebPlayerTouchListener(this, 5))
        findViewById<View>(R.id.btnWebAudio).setOnClickListener { showAudioOptions() }
        btnWebCancelNext.setOnClickListener { cancelNextEpisode() }

        val list = PlayerData.getChannelList()
        hasChannelList = list.isNotEmpty()
        channelIndex = intent.getIntExtra("position", 0)
        txtCurrentSource.text = intent.getStringExtra("titulo") ?: ""
        // A missing "url" extra loads the empty string.
        load(intent.getStringExtra("url") ?: "")
        // Polling starts before the page has a video; pollScript does nothing until both a video
        // and the bridge exist.
        handler.post(audioPollTask)
        handler.post(pollTask)
        showControls()
    }

    override fun onResume() {
        super.onResume()
        // Skipped while finishing, as after a failed integrity check.
        if (!isFinishing) mainHandler.post(WebPlayerTask(this, 1))
    }

    override fun onDestroy() {
        // Order matters: stopPlayback pauses the video and clears handler, the timers stop, and
        // clearing mainHandler drops any pending load timeout and bridge reports.
        stopPlayback()
        countdownTimer?.cancel()
        episodeTimer?.cancel()
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /** Opens [url]; a YouTube page is first resolved to its video's embeddable player. */
    private fun load(url: String) {
        // Resets per-load state, so the next report counts as the first one for this address.
        progressKey = url
        isResumePending = false
        videoFound = false
        loadingOverlay.visibility = View.VISIBLE
        // Each load posts its own timeout 8 s out; onState runs the same kind of task as soon as
        // the video reports.
        mainHandler.postDelayed(WebPlayerTask(this, 3), 8000)
        // Matched by substring, so both youtube.com/ and youtu.be/ addresses go to
        // YoutubeIdResolver on a worker thread.
        if (url.contains("youtube.com/") || url.contains("youtu.be/")) {
            Thread(YoutubeIdResolver(url, this)).start()
        } else {
            webView.loadUrl(url)
        }
    }

    /** Plays the video [videoId] in YouTube's embeddable player, or [url] as it is when none was found. */
    fun onYoutubeIdResolved(videoId: String?, url: String) {
        webView.loadUrl(if (videoId != null) "https://www.youtube.com/embed/$videoId?autoplay=1" else url)
    }

    /** What the poll script reports; runs on the bridge's thread, so it hands over to the main thread. */
    @JavascriptInterface
    fun onState(positionMs: Long, durationMs: Long, paused: Boolean, ended: Boolean) {
        // Bridge calls arrive off the main thread, so everything that touches views or state is
        // posted.
        mainHandler.post {
            if (isStopped) return@post
            val first = !videoFound
            if (first) {
                videoFound = true
                WebPlayerTask(this, 3).run()
                // pollScript sends a duration of 0 when it isn't finite, as for a live stream, and
                // such a video gets no resume callback.
                if (durationMs > 0) WebPlayerCallback(this, 0).invoke()
            }
            // True only when the stored state disagrees with the report: isPlaying true with
            // paused true flips to not playing and shows the play icon.
            if (isPlaying == paused) {
                isPlaying = !paused
                btnPlayPause.setImageResource(if (paused) R.drawable.ic_play_24dp else R.drawable.ic_pause_24dp)
            }
            val key = progressKey
            // The first report leaves the saved position alone: the resume above still has to read it.
            if (!first && key != null && durationMs > 0) {
                getSharedPreferences("mar_playback_progress", MODE_PRIVATE).edit()
                    .putLong("${key}_pos", positionMs).putLong("${key}_dur", durationMs).apply()
            }
            // Starts the countdown only at the end of an item that has a successor: with 5 items
            // and channelIndex 4, 4 + 1 < 5 is false.
            if (ended && episodeTimer == null && hasChannelList && channelIndex + 1 < PlayerData.getChannelList().size) {
                WebPlayerCallback(this, 1).invoke()
                btnWebCancelNext.visibility = View.VISIBLE
                episodeTimer = WebPlayerCountdownTimer(this).start()
            }
        }
    }

    fun seek(seconds: Int, updateUi: Boolean = true) {
        // Moves relative to the current time and stops at 0; the end of the video is left to the
        // page.
        webView.evaluateJavascript("(function(){var v=document.querySelector('video');if(v){v.currentTime=Math.max(0,v.currentTime+($seconds));}})()", null)
        // A step of 5 shows "+5s" and -5 shows "-5s".
        if (updateUi) showMessage(if (seconds > 0) "+${seconds}s" else "${seconds}s")
        scheduleHide()
    }

    fun togglePlayback() {
        webView.evaluateJavascript(toggleScript, WebPlayerPlaybackStateCallback(this))
        scheduleHide()
    }

    fun reload() {
        loadingOverlay.visibility = View.VISIBLE
        // Lets the next report count as the first again; unlike load, no timeout is posted here.
        videoFound = false
        webView.reload()
    }

    fun showControls() {
        // withEndAction only fires on a normal end, so cancelling the fade keeps its end task from
        // running just after the controls are shown again.
        controlsOverlay.animate().cancel()
        controlsOverlay.alpha = 1f
        controlsOverlay.visibility = View.VISIBLE
        btnPlayPause.requestFocus()
        scheduleHide()
    }

    fun scheduleHide() {
        // Removing first keeps one hide pending, so each action restarts the 5 s count.
        handler.removeCallbacks(hideTask)
        handler.postDelayed(hideTask, 5000)
    }

    fun hideControls() {
        // A 200 ms fade, then WebPlayerTask kind 6.
        controlsOverlay.animate().alpha(0f).setDuration(200).withEndAction(WebPlayerTask(this, 6)).start()
    }

    fun hideOptionsMenu() = hideControls()

    /** Asks the page's video for fullscreen, or leaves it. */
    fun toggleFullscreen() {
        if (customView != null) exitFullscreen()
        else webView.evaluateJavascript("(function(){var v=document.querySelector('video');if(v&&v.requestFullscreen)v.requestFullscreen();})()", null)
    }

    fun exitFullscreen() {
        val view = customView ?: return
        fullscreenContainer.removeView(view)
        fullscreenContainer.visibility = View.GONE
        webView.visibility = View.VISIBLE
        // customView is cleared before updateOrientation, so the orientation returns to
        // unspecified.
        customView = null
        // The WebView is told its custom view is gone only after the container has dropped it.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        updateOrientation()
    }

    @Suppress("DEPRECATION")
    fun hideSystemBars() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /** Landscape while the page's video is fullscreen. */
    fun updateOrientation() {
        requestedOrientation = if (customView != null) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Null without a list, or when channelIndex is past the list's end.
     */
    fun currentChannel(): Channel? = if (hasChannelList) PlayerData.getChannelList().getOrNull(channelIndex) else null

    fun updateFavoriteIcon() {
        val channel = currentChannel()
        btnWebPlayerFavorite.isSelected = channel != null && FavoritesManager.INSTANCE.isFavorite(this, channel)
    }

    fun showMessage(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    /** Opens the item at [channelIndex]. */
    fun openCurrent() {
        val channel = currentChannel() ?: return
        isSwitching = false
        txtCurrentSource.text = channel.name
        // The item's uri is decrypted first; an empty result means the uri is used as written.
        load(CryptoUtils.decryptAES2(this, channel.uri).ifEmpty { channel.uri })
        updateFavoriteIcon()
    }

    /** Moves [channelIndex] on to the next item; [openCurrent] then opens it. */
    fun playNext() {
        // On the last item nothing changes, and neither flag is set.
        if (hasChannelList && channelIndex + 1 < PlayerData.getChannelList().size) {
            channelIndex++
            isSwitching = true
            isSwitchingChannel = true
        }
    }

    fun playNextEpisode() {
        // The countdown is cancelled first so it cannot fire after the jump.
        cancelNextEpisode()
        playNext()
    }

    private fun cancelNextEpisode() {
        countdownTimer?.cancel()
        episodeTimer?.cancel()
        episodeTimer = null
        isCountdownActive = false
        nextEpisodeCountdownWeb.visibility = View.GONE
        btnWebCancelNext.visibility = View.GONE
    }

    private fun showAudioOptions() {
        // The listener receives the chosen row's index among these four labels.
        AlertDialog.Builder(this)
            .setItems(arrayOf("Latino", "Castellano", "Subtitulado", "Cambiar servidor"), WebPlayerAudioDialogListener(this))
            .setNegativeButton(R.string.track_cancel, DismissDialogListener())
            .show()
    }

    fun stopPlayback() {
        // Set first, so reports already posted to mainHandler are ignored when they run.
        isStopped = true
        // Clears the polls, the hide timer and any seek repeat.
        handler.removeCallbacksAndMessages(null)
        if (::webView.isInitialized) webView.evaluateJavascript("(function(){var v=document.querySelector('video');if(v)v.pause();})()", null)
    }

    /** Holding a seek button keeps seeking by [position] seconds until it is let go. */
    fun onTouchPressed(position: Int) {
        touchActive = true
        pressedPosition = position
        // After a 600 ms hold the repeat seeks every 400 ms: holding forward for 2 s seeks at 600,
        // 1000, 1400 and 1800 ms, 20 s in all.
        val repeat = object : Runnable {
            override fun run() {
                if (!touchActive) return
                seek(position, updateUi = true)
                handler.postDelayed(this, 400)
            }
        }
        pendingRunnable = repeat
        handler.postDelayed(repeat, 600)
    }

    fun onTouchReleased() {
        // Only restarts the hide count; the repeat checks touchActive itself.
        scheduleHide()
    }
}
