/*
 * Shows a full-screen details dialog for a channel, movie or series and starts playback from it.
 * mostrar opens the dialog with the channel's own fields, then fills in title, synopsis, rating,
 * year and images when TmdbHelper.fetchDetails calls back. Its buttons lead to launchPlayer or to
 * the episode list dialog, and D-pad key listeners give explicit focus moves for TV remotes.
 * launchPlayer chooses between WebPlayerActivity and PlayerActivity from the resolved URL. Either
 * intent passes through the PIN dialog first when the channel's prot field is "1".
 * PlayerData.channels is set before each launch from the play button so the player gets the list
 * to page through.
 */
package com.torlavio.tv.Utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.torlavio.tv.Channel
import com.torlavio.tv.EpisodeAdapter
import com.torlavio.tv.PlayerActivity
import com.torlavio.tv.PlayerData
import com.torlavio.tv.R
import com.torlavio.tv.WebPlayerActivity

/**
 * Stateless singleton: every call builds fresh dialogs and keeps nothing between calls.
 */
object SinopsisDialog {

    /**
     * position is the channel's index within playlist and is forwarded to the player as
     * "position". isSerie forces series handling even when channel.temporada is empty.
     */
    fun mostrar(
        context: Context,
        channel: Channel,
        playlist: List<Channel>,
        position: Int,
        isSerie: Boolean = false
    ) {
        // Showing a dialog on a finishing or destroyed activity would throw, so the call does
        // nothing in that case.
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return

        // A plain Dialog with the title bar removed; the feature request has to come before
        // setContentView.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_sinopsis)

        // Transparent window background so the layout's own shape shows, with the activity dimmed
        // to 80% behind it.
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.8f)
            val displayMetrics = context.resources.displayMetrics
            val orientation = context.resources.configuration.orientation
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            
            // In landscape the dialog takes 80% x 88% of the screen, capped to leave 30 px and 16
            // px of margin; e.g. 1920x1080 gives 1536x950, and the caps only bite below roughly
            // 150 px wide or 133 px tall.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val desiredWidth = (width * 0.80).toInt().coerceAtMost(width - 30)
                val desiredHeight = (height * 0.88).toInt().coerceAtMost(height - 16)
                setLayout(desiredWidth, desiredHeight)
            } else {
                // Portrait uses 92% x 82% with no cap, e.g. 1080x1920 gives 993x1574.
                setLayout((width * 0.92).toInt(), (height * 0.82).toInt())
            }
        }

        // Bind views
        val backdropImg = dialog.findViewById<ImageView>(R.id.iv_sinopsis_backdrop)
        val posterImg = dialog.findViewById<ImageView>(R.id.iv_sinopsis_poster)
        val titleTv = dialog.findViewById<TextView>(R.id.tv_sinopsis_title)
        val ratingTv = dialog.findViewById<TextView>(R.id.tv_sinopsis_rating)
        val yearTv = dialog.findViewById<TextView>(R.id.tv_sinopsis_year)
        val typeTv = dialog.findViewById<TextView>(R.id.tv_sinopsis_type)
        val overviewTv = dialog.findViewById<TextView>(R.id.tv_sinopsis_overview)
        val playBtn = dialog.findViewById<Button>(R.id.btn_sinopsis_play)
        val episodesBtn = dialog.findViewById<Button>(R.id.btn_sinopsis_episodes)
        val closeBtn = dialog.findViewById<Button>(R.id.btn_sinopsis_close)
        val closeIconBtn = dialog.findViewById<ImageView>(R.id.btn_sinopsis_close_icon)

        // Set initial views from channel object
        titleTv.text = TextCleaner.sanitize(channel.name)
        // Treated as a series when the caller says so or when the channel carries an episode list;
        // this flag drives the details lookup, the type label and playback.
        val isSerieModel = isSerie || channel.temporada.isNotEmpty()
        typeTv.text = if (isSerieModel) "SERIE" else "PELÍCULA"
        // Rating and year stay hidden until the details lookup gives them.
        ratingTv.visibility = View.GONE
        yearTv.visibility = View.GONE
        // Shows the local description until the lookup answers, otherwise a loading text that the
        // callback later replaces.
        overviewTv.text = if (channel.descripcion.isNotEmpty()) {
            TextCleaner.sanitize(channel.descripcion)
        } else {
            "Cargando información y sinopsis..."
        }

        // Show "Episodios" button if it has temporada lists
        if (channel.temporada.isNotEmpty()) {
            episodesBtn.visibility = View.VISIBLE
        } else {
            episodesBtn.visibility = View.GONE
        }

        // Load initial images
        val initialLogoUrl = when {
            // Poster fallback order is ico, then iconpng, then teamA_logo; if all are empty, no
            // initial load is made.
            channel.ico.isNotEmpty() -> channel.ico
            channel.iconpng.isNotEmpty() -> channel.iconpng
            channel.teamA_logo.isNotEmpty() -> channel.teamA_logo
            else -> ""
        }
        if (initialLogoUrl.isNotEmpty()) {
            try {
                // Image-load failures are swallowed so a bad URL or unusable context cannot stop
                // the dialog from opening.
                Glide.with(context)
                    .load(initialLogoUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.card_view_bg)
                    .error(R.drawable.card_view_bg)
                    .into(posterImg)
            } catch (e: Exception) {}
        }

        // Fetch enriched synopsis metadata from TMDb
        TmdbHelper.fetchDetails(context, channel.name, isSerieModel) { tmdbData ->
            // Check if Activity is destroyed or dialog closed to prevent crashes
            if (context is Activity && (context.isFinishing || context.isDestroyed)) return@fetchDetails
            // The callback can arrive after the user has closed the dialog; writing to its views
            // then is skipped.
            if (!dialog.isShowing) return@fetchDetails

            // A null result means the lookup gave nothing, and only the overview text is settled,
            // in the else branch below.
            if (tmdbData != null) {
                if (tmdbData.title.isNotEmpty()) {
                    titleTv.text = tmdbData.title
                }
                if (tmdbData.overview.isNotEmpty()) {
                    overviewTv.text = tmdbData.overview
                } else if (channel.descripcion.isNotEmpty()) {
                    overviewTv.text = channel.descripcion
                } else {
                    overviewTv.text = "Sinopsis no disponible para este contenido."
                }
                // A rating of "N/A" is treated like a missing rating and keeps the rating hidden.
                if (tmdbData.rating.isNotEmpty() && tmdbData.rating != "N/A") {
                    // A rating "7.8" shows as "★ 7.8 / 10".
                    ratingTv.text = "★ ${tmdbData.rating} / 10"
                    ratingTv.visibility = View.VISIBLE
                }
                if (tmdbData.year.isNotEmpty()) {
                    yearTv.text = tmdbData.year
                    yearTv.visibility = View.VISIBLE
                }

                // Load images
                try {
                    // The remote poster replaces the initial logo only when a URL came back; the
                    // backdrop has no placeholder and stays empty without one.
                    if (tmdbData.posterUrl.isNotEmpty()) {
                        Glide.with(context)
                            .load(tmdbData.posterUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.card_view_bg)
                            .error(R.drawable.card_view_bg)
                            .into(posterImg)
                    }
                    if (tmdbData.backdropUrl.isNotEmpty()) {
                        Glide.with(context)
                            .load(tmdbData.backdropUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(backdropImg)
                    }
                } catch (e: Exception) {}
            } else {
                // Keep fallback descripcion if present
                if (channel.descripcion.isNotEmpty()) {
                    // Unlike the initial text, this fallback description is not passed through
                    // TextCleaner.sanitize.
                    overviewTv.text = channel.descripcion
                } else {
                    overviewTv.text = "Sinopsis no disponible para este título."
                }
            }
        }

        // Click handlers
        val playAction = View.OnClickListener {
            // Any exception while starting playback is logged rather than rethrown, so a click
            // never crashes the screen.
            try {
                // The dialog closes before launching, whichever branch runs, including the toast
                // branches.
                dialog.dismiss()
                if (isSerieModel && channel.temporada.isNotEmpty()) {
                    // Play first episode
                    val firstEp = channel.temporada[0]
                    // A series always starts at its first episode, at position 0, with the episode
                    // list published as the player's channel list.
                    if (!firstEp.uri.isNullOrEmpty()) {
                        PlayerData.channels = channel.temporada
                        launchPlayer(context, firstEp, 0, isSerie = true)
                    } else {
                        Toast.makeText(context, "Enlace de video no disponible para el episodio", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Play channel standard
                    if (channel.uri.isNotEmpty()) {
                        // Non-series playback hands over the caller's playlist and the original
                        // position so the player can move to neighbouring entries.
                        PlayerData.channels = playlist
                        launchPlayer(context, channel, position, isSerieModel)
                    } else {
                        Toast.makeText(context, "No hay episodios disponibles para reproducir", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (ex: Exception) {
                Log.e("SinopsisDialog", "Error al reproducir: ${ex.message}", ex)
            }
        }

        // Touch clicks and the D-pad ENTER/CENTER keys below both end in this same listener.
        playBtn.setOnClickListener(playAction)

        // The episodes dialog replaces this one instead of stacking on top of it.
        episodesBtn.setOnClickListener {
            dialog.dismiss()
            mostrarDialogoEpisodios(context, channel)
        }

        closeBtn.setOnClickListener {
            dialog.dismiss()
        }

        closeIconBtn.setOnClickListener {
            dialog.dismiss()
        }

        // Focus animations
        listOf(playBtn, episodesBtn, closeBtn, closeIconBtn).forEach { view ->
            view.isFocusable = true
            // Focusable in touch mode too, so the focus animation and the key listeners also work
            // after touch input.
            view.isFocusableInTouchMode = true
            // Focus grows a button by 5% and lifts it 6 px in 100 ms; losing focus reverses both.
            view.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    v.animate().scaleX(1.05f).scaleY(1.05f).translationZ(6f).setDuration(100).start()
                } else {
                    v.animate().scaleX(1f).scaleY(1f).translationZ(0f).setDuration(100).start()
                }
            }
        }

        // DPAD navigation handlers
        playBtn.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Only key-down is handled; key-up returns false and falls through to the default
                // handling.
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // Moving right skips the episodes button when it is hidden, so focus never
                        // lands on a GONE view.
                        if (episodesBtn.visibility == View.VISIBLE) {
                            episodesBtn.requestFocus()
                        } else {
                            closeBtn.requestFocus()
                        }
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        closeIconBtn.requestFocus()
                        true
                    }
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        // ENTER/CENTER are consumed here and turned into performClick, so the
                        // click runs from this listener.
                        playBtn.performClick()
                        true
                    }
                    else -> false
                }
            } else false
        }

        // Each handled key returns true, which stops the framework's own focus search from also
        // moving focus.
        episodesBtn.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        playBtn.requestFocus()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        closeBtn.requestFocus()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        closeIconBtn.requestFocus()
                        true
                    }
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        episodesBtn.performClick()
                        true
                    }
                    else -> false
                }
            } else false
        }

        closeBtn.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // Mirrors the play button's rule: left goes to episodes only when it is
                        // visible, otherwise to play.
                        if (episodesBtn.visibility == View.VISIBLE) {
                            episodesBtn.requestFocus()
                        } else {
                            playBtn.requestFocus()
                        }
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        closeIconBtn.requestFocus()
                        true
                    }
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        closeBtn.performClick()
                        true
                    }
                    else -> false
                }
            } else false
        }

        closeIconBtn.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    // The close icon sits above the row, so down always returns to the play
                    // button.
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        playBtn.requestFocus()
                        true
                    }
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        closeIconBtn.performClick()
                        true
                    }
                    else -> false
                }
            } else false
        }

        // The dialog has to be shown before requestFocus can take effect on its views.
        dialog.show()
        // Focus is requested three times: now, after the next layout pass, and after 100 ms as a
        // last retry.
        playBtn.requestFocus()
        
        // Slight delay to guarantee focus assignment after view is completely rendered
        playBtn.post {
            playBtn.requestFocus()
        }
        playBtn.postDelayed({
            // The delayed retry runs only while the dialog is open and none of play, episodes or
            // close holds focus.
            if (dialog.isShowing && !playBtn.isFocused && !episodesBtn.isFocused && !closeBtn.isFocused) {
                playBtn.requestFocus()
            }
        }, 100)
    }

    /**
     * Public entry point also used outside this dialog. Any exception is logged and reported with
     * a toast instead of propagating.
     */
    fun launchPlayer(context: Context, channel: Channel, position: Int, isSerie: Boolean = false) {
        try {
            // A null uri becomes an empty string before decryption.
            val rawUri = channel.uri ?: ""
            val decodedAES = CryptoUtils.decryptAES2(context, rawUri)
            // An empty result from decryptAES2 means the stored uri is used as it stands.
            val url = if (decodedAES.isNotEmpty()) decodedAES else rawUri

            // The web player is chosen when the channel's web field is "1" or the URL contains one
            // of these host or path markers; "/embed/" counts only when neither "morencius" nor
            // "resolver" also appears.
            val isWebPlayer = channel.web == "1" ||
                url.contains("pelixplay.app") ||
                url.contains("embed-final.html") ||
                (url.contains("/embed/") && !url.contains("morencius") && !url.contains("resolver")) ||
                url.contains("flaswish.com") ||
                url.contains("callistanise.com") ||
                url.contains("streamwish.") ||
                url.contains("voe.sx")
            
            // URLs that EmbedStreamResolver.isEmbedUrl recognises skip the web player even when
            // matched above and go on to PlayerActivity.
            if (isWebPlayer && !EmbedStreamResolver.isEmbedUrl(url)) {
                val i = Intent(context, WebPlayerActivity::class.java).apply {
                    putExtra("url", url)
                    putExtra("titulo", channel.name)
                    putExtra("position", position)
                    putExtra("esSerie", isSerie)
                    // Starting an activity from a non-Activity context needs
                    // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
                    if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // A prot value of "1" routes the ready intent through the PIN dialog, which starts
                // it only after a correct code.
                if (channel.prot == "1") {
                    mostrarDialogoPIN(context, i)
                } else {
                    context.startActivity(i)
                }
                return
            }

            // PlayerActivity gets channel.uri as stored, plus the channel's DRM, header, cookie,
            // token and CDN fields, each under its own extra key.
            val intent = Intent(context, PlayerActivity::class.java).apply {
                putExtra("url", channel.uri)
                putExtra("drm_licence_uri", channel.drm_license_url)
                putExtra("drm_scheme", channel.drm_scheme)
                putExtra("titulo", channel.name)
                putExtra("position", position)
                putExtra("esSerie", isSerie)
                putExtra("prot", channel.prot)
                putExtra("web", channel.web)

                putExtra("cookie", channel.cookie)
                putExtra("xauth", channel.xauth)
                putExtra("agente", channel.agente)
                putExtra("headers", channel.headers)
                putExtra("check", channel.check)

                putExtra("device_uuid", channel.device_uuid)
                putExtra("token_now", channel.token_now)
                putExtra("cdn_url", channel.cdn_url)
                putExtra("location_url", channel.location_url)

                putExtra("origin", channel.origin)
                putExtra("referer", channel.referer)
                putExtra("user_agent", channel.user_agent)

                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Same PIN gate as the web-player branch.
            if (channel.prot == "1") {
                mostrarDialogoPIN(context, intent)
            } else {
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            // Catches failures from decryption, intent building and startActivity alike.
            Log.e("SinopsisDialog", "Fatal launchPlayer: ${e.message}", e)
            Toast.makeText(context, "Error al iniciar el reproductor", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Lists channel.temporada in a RecyclerView through EpisodeAdapter. Closing happens only
     * through the "volver" view or the normal back/cancel path.
     */
    private fun mostrarDialogoEpisodios(context: Context, channel: Channel) {
        val dialog = AppCompatDialog(context)
        dialog.setContentView(R.layout.dialog_popup_series)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Responsive sizing in landscape
        val displayMetrics = context.resources.displayMetrics
        val orientation = context.resources.configuration.orientation
        val density = displayMetrics.density
        // Landscape size is 70% x 85% of the screen, clamped between 520-860 dp wide and 360-520
        // dp tall, then capped to the screen size.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels
            // At density 1 on 1280x720, 70% gives 896 px, clamped down to 860.
            val desiredWidth = (screenWidth * 0.70).toInt().coerceIn((520 * density).toInt(), (860 * density).toInt()).coerceAtMost(screenWidth)
            // Continuing that case, 85% of 720 is 612 px, clamped down to 520.
            val desiredHeight = (screenHeight * 0.85).toInt().coerceIn((360 * density).toInt(), (520 * density).toInt()).coerceAtMost(screenHeight)
            dialog.window?.setLayout(desiredWidth, desiredHeight)
        } else {
            // Portrait uses 92% of the width and lets the height follow the content.
            val desiredWidth = (displayMetrics.widthPixels * 0.92).toInt()
            dialog.window?.setLayout(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        dialog.findViewById<TextView>(R.id.seriesTitleTextView)?.apply {
            text = channel.name
        }

        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(context)

        // The adapter receives the same list that playback uses.
        val adapter = EpisodeAdapter(channel.temporada)
        recyclerView?.adapter = adapter

        dialog.findViewById<ImageView>(R.id.volver)?.setOnClickListener { dialog.dismiss() }

        dialog.show()

        // Posted so that row 0 has a view holder after the first layout; without that,
        // findViewHolderForAdapterPosition returns null and no row gets focus.
        recyclerView?.post {
            if (channel.temporada.isNotEmpty()) {
                val firstHolder = recyclerView.findViewHolderForAdapterPosition(0)
                firstHolder?.itemView?.requestFocus()
            }
        }
    }

    /**
     * Holds back the given intent until a 4-character code is accepted, then starts it and closes
     * the dialog.
     */
    private fun mostrarDialogoPIN(context: Context, intent: Intent) {
        val builder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.dialog_pin, null)
        builder.setView(dialogView)

        val alertDialog = builder.create()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val enterCodeEditText = dialogView.findViewById<EditText>(R.id.idEnterCode)
        val enterProgressBar = dialogView.findViewById<ProgressBar>(R.id.enterProgressBar)

        // The bar tracks how many characters are typed, out of 4.
        enterProgressBar.max = 4
        enterProgressBar.progress = 0

        enterCodeEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val input = s.toString()
                // Also runs when the text is cleared below, so the bar drops back to 0 then as
                // well.
                enterProgressBar.progress = input.length
                // The code is checked only at exactly 4 characters; shorter input just updates the
                // bar.
                if (input.length == 4) {
                    if (PinCodes.accepts(context, input)) {
                        alertDialog.dismiss()
                        context.startActivity(intent)
                    } else {
                        Toast.makeText(context, "Código incorrecto...", Toast.LENGTH_SHORT).show()
                        val shake: Animation = AnimationUtils.loadAnimation(context, R.anim.shake)
                        enterCodeEditText.startAnimation(shake)
                        // Clearing the text triggers this watcher again with an empty string,
                        // which only resets the progress.
                        enterCodeEditText.text.clear()
                        enterProgressBar.progress = 0
                    }
                }
            }
        })

        alertDialog.show()
        // The dialog can be dismissed with back or an outside tap, and then the intent is never
        // started.
        alertDialog.setCancelable(true)
    }
}
