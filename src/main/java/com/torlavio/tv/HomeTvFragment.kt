/*
 * Shows a TV home screen with a rotating hero banner above two horizontal rows, one of live
 * channels and one of sports channels. loadBannerImages decrypts the two stored list addresses and
 * hands them to AnimeListLoader. refreshHeroList turns liveChannels and sportChannels into at most
 * ten banner items, binds the current one through showHero and bindHero, and redraws the dots.
 * heroHandler holds the timed heroRotator post, which is started after each refresh and on resume
 * and cleared on pause and when the view is destroyed. The play button and the banner card both go
 * to playChannel, which opens a synopsis dialog for series and movies and PlayerActivity for
 * everything else.
 */
package com.torlavio.tv

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.torlavio.tv.Utils.AnimeListLoader
import com.torlavio.tv.Utils.CryptoUtils
import com.torlavio.tv.Utils.SafeLinearLayoutManager
import com.torlavio.tv.Utils.TextCleaner
import callbacks.IndexedCallback
import runnables.IndexedRunnable

class HomeTvFragment : Fragment() {

    lateinit var scrollHomeTv: NestedScrollView
    lateinit var cardHeroBanner: View
    lateinit var llHeroInfoContainer: View
    lateinit var tvHeroTitle: TextView
    lateinit var tvHeroSubtitle: TextView
    lateinit var tvHeroDesc: TextView
    lateinit var badgeHeroLive: View
    lateinit var dotHeroLive: View
    lateinit var tvHeroBadgeText: TextView
    lateinit var btnHeroPlay: View
    lateinit var ivHeroArtwork: ImageView
    lateinit var llHeroDots: LinearLayout

    lateinit var rvLiveChannels: RecyclerView
    lateinit var rvSports: RecyclerView

    var liveChannelAdapter: HomeLiveChannelAdapter? = null
    var sportsAdapter: HomeSportAdapter? = null

    /**
     * Position in heroItems of the item now on the banner; it is used by the click handlers and
     * updateDots and is reset by refreshHeroList when it falls out of range.
     */
    var heroIndex = 0
    var heroAnimating = false
    /**
     * Runs on the main thread so posted work can touch views; every hero timer goes through this
     * handler so one removeCallbacks call can cancel it.
     */
    val heroHandler = Handler(Looper.getMainLooper())
    /**
     * Replaced as a whole by refreshHeroList rather than changed in place, so a click reads either
     * the old list or the new one, never a half-built one.
     */
    var heroItems: ArrayList<HeroFeaturedItem> = arrayListOf()

    val heroRotator = IndexedRunnable(this, 11)

    /**
     * refreshHeroList builds the banner from these two lists, which are read fresh on every call.
     */
    val sportChannels = ArrayList<Channel>()
    val liveChannels = ArrayList<Channel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_home_tv, container, false)

        scrollHomeTv = view.findViewById(R.id.scrollHomeTv)
        cardHeroBanner = view.findViewById(R.id.cardHeroBanner)
        llHeroInfoContainer = view.findViewById(R.id.llHeroInfoContainer)
        tvHeroTitle = view.findViewById(R.id.tvHeroTitle)
        tvHeroSubtitle = view.findViewById(R.id.tvHeroSubtitle)
        tvHeroDesc = view.findViewById(R.id.tvHeroDesc)
        badgeHeroLive = view.findViewById(R.id.badgeHeroLive)
        dotHeroLive = view.findViewById(R.id.dotHeroLive)
        tvHeroBadgeText = view.findViewById(R.id.tvHeroBadgeText)
        btnHeroPlay = view.findViewById(R.id.btnHeroPlay)
        ivHeroArtwork = view.findViewById(R.id.ivHeroArtwork)
        llHeroDots = view.findViewById(R.id.llHeroDots)

        rvLiveChannels = view.findViewById(R.id.rvLiveChannels)
        rvSports = view.findViewById(R.id.rvSports)

        // Both rows scroll sideways, as suits D-pad navigation on a TV.
        rvLiveChannels.layoutManager = SafeLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL)
        rvSports.layoutManager = SafeLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL)

        // The adapters start with empty lists, so the rows show nothing until data arrives.
        liveChannelAdapter = HomeLiveChannelAdapter(
            emptyList(),
            HomeTvChannelListLambda(this, 0),
            HomeTvFragmentUpdater(this, 0),
            HomeTvFragmentUpdater(this, 1),
            null,
            HomeTvFragmentUpdater(this, 2)
        )
        rvLiveChannels.adapter = liveChannelAdapter

        sportsAdapter = HomeSportAdapter(
            emptyList(),
            HomeTvChannelListLambda(this, 1),
            HomeTvFragmentUpdater(this, 3),
            null,
            null,
            IndexedCallback(1)
        )
        rvSports.adapter = sportsAdapter

        val mainActivity = activity as? MainActivity

        // getOrNull means a press before any banner item exists, or with a stale index, does
        // nothing instead of throwing.
        btnHeroPlay.setOnClickListener {
            val currentItem = heroItems.getOrNull(heroIndex)
            if (currentItem != null) {
                playChannel(currentItem.channel, currentItem.sourceList)
            }
        }

        btnHeroPlay.setOnFocusChangeListener(ChannelFocusListener(this, 3))

        // The key listener is attached only when the host activity is a MainActivity; under any
        // other host the button has no key handling.
        mainActivity?.let { btnHeroPlay.setOnKeyListener(ChannelKeyListener(2, this, it)) }

        // Keeping focus off the card sends D-pad focus to the play button. Setting a click
        // listener marks a view clickable again, so a touch on the card still plays the same
        // current item as the button.
        cardHeroBanner.isFocusable = false
        cardHeroBanner.isClickable = false
        cardHeroBanner.setOnClickListener {
            val currentItem = heroItems.getOrNull(heroIndex)
            if (currentItem != null) {
                playChannel(currentItem.channel, currentItem.sourceList)
            }
        }

        loadBannerImages()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The handler outlives the view, so pending rotator posts are dropped here to keep them
        // from touching views that are gone.
        heroHandler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        heroHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // Any earlier post is removed first, so repeated resumes never queue two rotations. With
        // one item or none there is nothing to rotate.
        heroHandler.removeCallbacks(heroRotator)
        if (heroItems.size > 1) {
            heroHandler.postDelayed(heroRotator, 4500L)
        }
    }

    fun playChannel(channel: Channel, listForPlayer: List<Channel>) {
        // Returns quietly when the fragment is detached, because requireContext and startActivity
        // would throw.
        if (!isAdded || context == null) return
        try {
            // Series, anime and movies go to the synopsis dialog. Live content goes straight to
            // the player.
            val isSerie = isSeriesEpisode(channel)
            val isPelicula = channel.tipoContenido.equals("movies", ignoreCase = true) ||
                channel.tipoContenido.equals("peliculas", ignoreCase = true)

            if (isSerie || isPelicula) {
                // The dialog gets the channel's position in the given list, or 0 when the channel
                // is not in it.
                val posInProv = listForPlayer.indexOf(channel)
                val finalPosInProv = if (posInProv >= 0) posInProv else 0

                com.torlavio.tv.Utils.SinopsisDialog.mostrar(requireContext(), channel, listForPlayer, finalPosInProv, isSerie)
                return
            }

            // An empty list becomes a one-item list of the channel itself, so the player always
            // gets a list that holds what it plays. Example: an empty list gives [channel] and
            // position 0.
            val orderedList = if (listForPlayer.isEmpty()) listOf(channel) else listForPlayer
            val positionInOrdered = orderedList.indexOf(channel)
            val position = if (positionInOrdered >= 0) positionInOrdered else 0

            // The whole list is stored before the activity starts, so the player can step to
            // neighbouring channels from position.
            PlayerData.setChannels(orderedList)

            val intent = Intent(requireContext(), PlayerActivity::class.java).apply {
                // Some values go in under two keys: the uri as url and channel_url, the name as
                // titulo and channel_name, the image as ico and channel_image.
                putExtra("url", channel.uri)
                putExtra("channel_url", channel.uri)
                putExtra("titulo", channel.name)
                putExtra("channel_name", channel.name)
                putExtra("position", position)

                putExtra("drm_licence_uri", channel.drm_license_url)
                putExtra("drm_scheme", channel.drm_scheme)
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

                // Falls back to tipo when tipoContenido is an empty string.
                putExtra("tipoContenido", channel.tipoContenido.ifEmpty { channel.tipo })
                
                // Uses the same image fallback order as loadArtwork: ico, then iconoHorizontal,
                // then iconpng, then teamA_logo.
                val finalIco = channel.ico.ifEmpty {
                    channel.iconoHorizontal.ifEmpty { channel.iconpng.ifEmpty { channel.teamA_logo } }
                }
                putExtra("ico", finalIco)
                putExtra("channel_image", finalIco)
                putExtra("channel_desc", channel.descripcion)
            }
            startActivity(intent)

        } catch (e: Exception) {
            // Any failure while building or starting the intent is logged and swallowed, so a bad
            // channel never crashes the home screen.
            Log.e("MarTV_Home", "Error al reproducir stream: ${e.message}", e)
        }
    }

    fun refreshHeroList() {
        if (!isAdded || context == null) return

        val newItems = arrayListOf<HeroFeaturedItem>()

        // Only the first ten live channels that pass the adult filter become items, but each item
        // carries the whole filtered list, so the player can move past those ten.
        val availableLive = liveChannels.filter { !isAdultContent(it) }
        if (availableLive.isNotEmpty()) {
            val topLive = availableLive.take(10)
            topLive.forEachIndexed { index, channel ->
                val rawName = TextCleaner.sanitize(channel.name)
                val rawInfo = TextCleaner.sanitize(channel.info)

                // The subtitle is the info text in capitals. With no info, a name holding "vs" or
                // a dash reads as a match, and any other name gets a generic sports line.
                val subtitle = if (rawInfo.isNotEmpty()) {
                    rawInfo.uppercase()
                } else {
                    if (rawName.contains("vs", ignoreCase = true) || rawName.contains("-", ignoreCase = true)) {
                        "AGENDA DEPORTIVA EN VIVO"
                    } else {
                        "TRANSMISIÓN DEPORTIVA HD"
                    }
                }

                val desc = TextCleaner.sanitize(channel.descripcion).ifEmpty {
                    "Vive la pasión de todos los partidos y eventos deportivos en vivo y en calidad HD."
                }
                // Badges alternate by position. Items 0, 2 and 4 show EN VIVO in red, and items 1,
                // 3 and 5 show DEPORTES in green.
                val badgeText = if (index % 2 == 0) "EN VIVO" else "DEPORTES"
                val badgeColor = if (badgeText == "EN VIVO") "#E50914" else "#00E676"

                newItems.add(
                    HeroFeaturedItem(
                        channel = channel,
                        sourceList = ArrayList(availableLive),
                        title = rawName,
                        subtitle = subtitle,
                        description = desc,
                        badgeText = badgeText,
                        badgeColor = badgeColor
                    )
                )
            }
        }

        val availableSports = sportChannels.filter { !isAdultContent(it) }
        // The names checked are well-known sports brands and words. If none of them match, every
        // non-adult sports channel is used instead.
        val marqueeChannels = availableSports.filter { ch ->
            ch.name.contains("ESPN", ignoreCase = true) ||
            ch.name.contains("Fox", ignoreCase = true) ||
            ch.name.contains("TyC", ignoreCase = true) ||
            ch.name.contains("DSports", ignoreCase = true) ||
            ch.name.contains("DirecTV", ignoreCase = true) ||
            ch.name.contains("TNT Sports", ignoreCase = true) ||
            ch.name.contains("Deporte", ignoreCase = true) ||
            ch.name.contains("Liga", ignoreCase = true)
        }

        val sourceToUse = if (marqueeChannels.isNotEmpty()) marqueeChannels else availableSports
        // Sports channels only top up the banner to four items. Example: 1 live item gives needed
        // = 3, so the first three sports channels are added. With 4 or more live items nothing is
        // added.
        if (newItems.size < 4 && sourceToUse.isNotEmpty()) {
            val needed = 4 - newItems.size
            val fillUps = sourceToUse.take(needed)
            fillUps.forEach { channel ->
                val desc = TextCleaner.sanitize(channel.descripcion).ifEmpty {
                    "Transmisión en vivo y en alta definición sin cortes."
                }
                newItems.add(
                    HeroFeaturedItem(
                        channel = channel,
                        sourceList = ArrayList(availableSports),
                        title = TextCleaner.sanitize(channel.name),
                        subtitle = "CANAL DEPORTIVO HD",
                        description = desc,
                        badgeText = "EN VIVO",
                        badgeColor = "#00B0FF"
                    )
                )
            }
        }

        // An empty result keeps the old banner as it was, timer included.
        if (newItems.isNotEmpty()) {
            val hadItemsBefore = heroItems.isNotEmpty()
            heroItems = newItems

            // On the first fill, or when the list has shrunk below the current index, the banner
            // restarts at 0. Otherwise it stays on the same slot.
            if (!hadItemsBefore || heroIndex >= newItems.size) {
                heroIndex = 0
            }
            // The item now at that index is bound at once, without animation, so the banner shows
            // what its play button plays.
            showHero(heroItems[heroIndex], animate = false)

            updateDots()

            // The timer is restarted so the new item gets a full 4.5 seconds before rotation.
            heroHandler.removeCallbacks(heroRotator)
            if (heroItems.size > 1) {
                heroHandler.postDelayed(heroRotator, 4500L)
            }
        }
    }

    fun showHero(item: HeroFeaturedItem, animate: Boolean) {
        if (!isAdded || context == null) return

        // Without animation the text and the artwork change at once.
        if (!animate) {
            bindHero(item)
            updateDots()
            return
        }

        // The text fades out and lifts 6 px over 200 ms, is rebound, and then settles back over
        // 250 ms. The artwork dims to 0.2 and shrinks to 94% in parallel.
        llHeroInfoContainer.animate()
            .alpha(0f)
            .translationY(-6f)
            .setDuration(200L)
            .withEndAction {
                bindHero(item)
                llHeroInfoContainer.animate().alpha(1f).translationY(0f).setDuration(250L).start()
            }
            .start()

        ivHeroArtwork.animate()
            .alpha(0.2f)
            .scaleX(0.94f)
            .scaleY(0.94f)
            .setDuration(200L)
            .withEndAction {
                loadArtwork(item.channel)
                ivHeroArtwork.animate().alpha(0.95f).scaleX(1.0f).scaleY(1.0f).setDuration(250L).start()
                // The dots are redrawn after the artwork returns, so they follow heroIndex as it
                // stands at that moment.
                updateDots()
            }
            .start()
    }

    fun bindHero(item: HeroFeaturedItem) {
        tvHeroTitle.text = item.title
        tvHeroSubtitle.text = item.subtitle
        tvHeroDesc.text = item.description
        tvHeroBadgeText.text = item.badgeText

        try {
            // The badge's rounded corners use 4 dp turned into pixels through density, so they
            // look the same on any screen.
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 4f * resources.displayMetrics.density
                // Color.parseColor throws on a malformed colour. The empty catch then leaves the
                // badge's previous background in place.
                setColor(Color.parseColor(item.badgeColor))
            }
            badgeHeroLive.background = drawable
        } catch (e: Exception) {
        }

        // The pulsing dot appears only on EN VIVO badges.
        dotHeroLive.visibility = if (item.badgeText == "EN VIVO") View.VISIBLE else View.GONE
        loadArtwork(item.channel)
    }

    fun loadArtwork(channel: Channel) {
        // ifEmpty falls through only on empty strings, so the first field that is not empty wins.
        val artworkUrl = channel.ico.ifEmpty {
            channel.iconoHorizontal.ifEmpty {
                channel.iconpng.ifEmpty { channel.teamA_logo }
            }
        }

        // Glide is tied to this fragment, so a load is started only while the fragment is
        // attached. The placeholder shows while loading and on error.
        if (artworkUrl.isNotEmpty() && isAdded) {
            Glide.with(this)
                .load(artworkUrl)
                .placeholder(R.drawable.hero_placeholder)
                .error(R.drawable.hero_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivHeroArtwork)
        } else {
            // With no image URL, or when the fragment is detached, the placeholder replaces any
            // stale artwork.
            ivHeroArtwork.setImageResource(R.drawable.hero_placeholder)
        }
    }

    fun updateDots() {
        if (!isAdded || context == null) return
        // At most eight dots are drawn. When heroIndex is 8 or more, no dot is shown as active.
        val count = if (heroItems.size > 8) 8 else heroItems.size
        if (count <= 1) {
            llHeroDots.visibility = View.GONE
            return
        }
        llHeroDots.visibility = View.VISIBLE
        // Dots are rebuilt from scratch on each call, so the count always matches the current
        // list.
        llHeroDots.removeAllViews()

        val density = resources.displayMetrics.density
        for (i in 0 until count) {
            val dot = View(requireContext())
            val isActive = i == heroIndex

            // The active dot is 7 dp and the others are 5 dp. Example: at density 2.0 that is 14
            // px and 10 px, with 6 px margins above and below.
            val sizePx = ((if (isActive) 7 else 5) * density).toInt()
            val marginPx = (3 * density).toInt()

            val lp = LinearLayout.LayoutParams(sizePx, sizePx).apply {
                setMargins(0, marginPx, 0, marginPx)
            }
            dot.layoutParams = lp
            dot.setBackgroundResource(if (isActive) R.drawable.dot_active else R.drawable.dot_inactive)
            llHeroDots.addView(dot)
        }
    }

    fun scrollToAndFocus(view: RecyclerView, position: Int) {
        val count = view.adapter?.itemCount ?: 0
        if (count == 0) return
        // The position is clamped to the adapter's range. Example: 12 with 5 items focuses item 4,
        // and -1 focuses item 0.
        val target = position.coerceIn(0, count - 1)
        val vh = view.layoutManager?.findViewByPosition(target)
        if (vh != null) {
            vh.requestFocus()
        } else {
            // An item that is off screen has no view yet, so the list scrolls first and asks for
            // focus again after 60 ms. If the item still has no view by then, focus stays where it
            // was.
            view.scrollToPosition(target)
            view.postDelayed({
                view.layoutManager?.findViewByPosition(target)?.requestFocus()
            }, 60L)
        }
    }

    fun loadBannerImages() {
        if (!isAdded || context == null) return
        val sp = PrefsStore.getInstance(requireContext())
        val rawChannelsUrl = sp.getListaTv()
        // Nothing is loaded without a stored channel list.
        if (rawChannelsUrl.isEmpty()) return

        val rawSportsUrl = sp.getDeportesTv()

        // Stored URLs are encrypted; only decrypted http(s) addresses are loaded
        if (rawSportsUrl.length > 0) {
            // The sports list is requested first and the channel list second. Each load gets its
            // own updater and callback.
            val urlSports = CryptoUtils.decryptAES2(requireContext(), rawSportsUrl)
            if (urlSports.length > 0 && urlSports.startsWith("http")) {
                AnimeListLoader.load(requireContext(), urlSports, false, HomeTvFragmentUpdater(this, 4), IndexedCallback(2))
            }
        }

        if (rawChannelsUrl.length > 0) {
            val urlChannels = CryptoUtils.decryptAES2(requireContext(), rawChannelsUrl)
            if (urlChannels.length > 0 && urlChannels.startsWith("http")) {
                AnimeListLoader.load(requireContext(), urlChannels, false, HomeTvFragmentUpdater(this, 5), IndexedCallback(3))
            }
        }
    }

    companion object {
        fun isAdultContent(ch: Channel): Boolean {
            // Name, info, types and description are joined and lowercased, so one scan checks
            // every field without regard to case.
            val textToScan = "${ch.name} ${ch.info} ${ch.tipo} ${ch.tipoContenido} ${ch.descripcion}"
            val fullText = textToScan.lowercase()

            val keywords = listOf(
                "+18", "18+", "xxx", "adulto", "adultos", "adult", "erotico", "erotica", "erótico", "erótica", 
                "hentai", "playboy", "venus", "brazzers", "redlight", "penthouse", "hustler", 
                "privado", "prohibido", "porn", "sexx", "sexy", "hot", "onlyfans", "pack", 
                "sensual", "hardcore", "taboo", "x-rated", "cam4", "chaturbate", "playboy tv"
            )

            // Keywords match as substrings, not whole words, so a keyword inside a longer word
            // also marks the channel as adult.
            return keywords.any { kw -> fullText.contains(kw) }
        }

        fun isSeriesEpisode(ch: Channel): Boolean {
            // A season value or a series or anime content type is enough. The name is checked only
            // when both are missing.
            if (ch.temporada.isNotEmpty() || ch.tipoContenido.equals("series", ignoreCase = true) || ch.tipoContenido.equals("anime", ignoreCase = true)) {
                return true
            }
            // A season marker such as "S1" or "s02" that starts a word of the name ("Sports2" has none)
            val namePattern = Regex(".*\\b[Ss]\\d{1,2}.*", RegexOption.IGNORE_CASE)
            return namePattern.matches(ch.name)
        }
    }
}
