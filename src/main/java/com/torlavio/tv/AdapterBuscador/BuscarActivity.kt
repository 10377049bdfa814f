/*
 * Builds a searchable pool of channels from five stored, encrypted list URLs and filters it by the
 * text in a search field. onCreate decrypts each URL and loads it with AnimeListLoader. Each
 * loaded title is cleaned, repeats by cleaned title plus icon are dropped, and the rest go into
 * the shared channels list. If a query is already typed when a list arrives, the filter runs
 * again. filterChannels does the matching and posts the result list to the main thread through
 * mainHandler, while onDestroy drops pending callbacks and stops searchExecutor.
 */
package com.torlavio.tv.AdapterBuscador

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.tasks.UiActionRunnable
import com.torlavio.tv.Category
import com.torlavio.tv.Channel
import com.torlavio.tv.PrefsStore
import com.torlavio.tv.R
import com.torlavio.tv.Utils.AnimeListLoader
import com.torlavio.tv.Utils.CryptoUtils
import com.torlavio.tv.Utils.SafeGridLayoutManager
import com.torlavio.tv.Verificaciones
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.math.min

class BuscarActivity : Verificaciones() {

    /**
     * Copy-on-write, so a filter pass iterates over a snapshot, and channels added by a loader
     * callback during that pass are not seen until the next search.
     */
    val channels = CopyOnWriteArrayList<Channel>()
    lateinit var adapter: BuscarAdapter
    /**
     * Given to BuscarAdapter; filterChannels never writes to it and instead posts a fresh list for
     * each search.
     */
    val results = ArrayList<Channel>()
    /**
     * Holds cleaned title followed by icon; add returns false on a repeat, which is how duplicates
     * across lists are skipped.
     */
    val seenKeys = HashSet<String>()
    @JvmField
    val searchExecutor = Executors.newSingleThreadExecutor()
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    var pendingSearch: SearchRunnable? = null
    lateinit var btnBack: ImageView


    lateinit var recyclerResultados: RecyclerView
    lateinit var etBusqueda: EditText

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Same rule as onCreate, with 7 columns in landscape and 3 otherwise; if the layout
        // manager is not a SafeGridLayoutManager, the cast yields null and nothing changes.
        val spanCount = if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 7 else 3
        (recyclerResultados.layoutManager as? SafeGridLayoutManager)?.spanCount = spanCount
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.loader)
        etBusqueda = findViewById(R.id.editbuscar)
        btnBack = findViewById(R.id.vuelve2)
        recyclerResultados = findViewById(R.id.rec)
        val orientation = resources.configuration.orientation
        val spanCount = if (orientation == Configuration.ORIENTATION_LANDSCAPE) 7 else 3
        recyclerResultados.layoutManager = SafeGridLayoutManager(this, spanCount)
        recyclerResultados.setHasFixedSize(true)
        recyclerResultados.itemAnimator = null

        adapter = BuscarAdapter(results)

        recyclerResultados.adapter = adapter



        btnBack.setOnClickListener { finish() }

        // D-pad: from the back button into the search field, from the field to the results or back.
        btnBack.setOnKeyListener(BuscarKeyListener(this, 0))
        etBusqueda.setOnKeyListener(BuscarKeyListener(this, 1))

        // Each keystroke cancels the pending search and schedules a new one 180 ms later, so only
        // the last text typed within that window is filtered (on searchExecutor).
        etBusqueda.addTextChangedListener(SearchTextWatcher(this))

        val prefs = PrefsStore.getInstance(this)
        val token = prefs.getEmail()
        // Only emptiness is checked; returning here leaves channels empty, but the listeners set
        // above stay active.
        if (token.isEmpty()) {
            Toast.makeText(this, "Sesión no válida", Toast.LENGTH_SHORT).show()
            return
        }

        var listasEncontradas = 0

        // BUSCAR EN TODAS LAS LISTAS INCLUIDOS ANIMES
        val listsToSearch = listOf(
            "tv" to prefs.getListaTv(),
            "deportes" to prefs.getDeportesTv(),
            "movies" to (prefs.prefsUser.getString("movies_tv", "") ?: ""),
            "series" to (prefs.prefsUser.getString("series_tv", "") ?: ""),
            "anime" to (prefs.prefsUser.getString("anime_tv", "") ?: "")
        )

        for ((nombreLista, urlEncrypted) in listsToSearch) {
            // Lists with no stored value are skipped and not counted.
            if (urlEncrypted.isNullOrEmpty()) continue

            // A decryption failure becomes an empty string, which the next check skips.
            val decrypted = try {
                CryptoUtils.decryptAES2(this, urlEncrypted)
            } catch (e: Exception) {
                ""
            }

            // The "http" prefix test also accepts https URLs.
            if (decrypted.isEmpty() || !decrypted.startsWith("http")) continue

            // Counts lists handed to the loader, not lists that loaded successfully.
            listasEncontradas++

            AnimeListLoader.load(
                context = this,
                rawUrl = decrypted,
                forceNetworkRefresh = false,
                onSuccess = { categories: List<Category> ->
                    for (channel in categories.flatMap { it.lista }) {
                        // The cleaned title replaces the channel's name, so later matching and
                        // display use the cleaned name.
                        val rawTitle = channel.name.ifEmpty { channel.info }
                        val finalTitle = cleanTitle(rawTitle)

                        // For example, "Movie" with icon "a.png" gives "Moviea.png"; the same
                        // title with another icon is kept as a separate entry.
                        val key = "$finalTitle${channel.ico}"
                        if (seenKeys.add(key)) {
                            channels.add(channel.copy(name = finalTitle))
                        }
                    }
                    val query = etBusqueda.text.toString()
                    if (query.isNotEmpty()) {
                        filterChannels(query)
                    }
                },
                onError = ListErrorLogger(decrypted, 0)
            )
        }

        if (listasEncontradas == 0) {
            Toast.makeText(this, "No hay listas disponibles para buscar", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        // Removing the stored search and then every other callback means no filter result reaches
        // the UI after destroy; shutdownNow also interrupts a running filter.
        pendingSearch?.let { mainHandler.removeCallbacks(it) }
        mainHandler.removeCallbacksAndMessages(null)
        try {
            searchExecutor.shutdownNow()
        } catch (e: Exception) {
            Log.w("BuscarActivity", "Error al apagar searchExecutor: ${e.message}")
        }
        super.onDestroy()
    }

    fun filterChannels(queryRaw: String) {
        // For example, "  Gol " becomes "gol", so matching ignores case and outer spaces.
        val query = queryRaw.trim().lowercase(Locale.ROOT)

        val filtered = ArrayList<Channel>()

        if (query.isEmpty()) {
            // With an empty query, the first 120 channels are shown in load order.
            val limit = min(120, channels.size)
            for (i in 0 until limit) {
                filtered.add(channels[i])
            }
        } else {
            var count = 0
            val maxResults = 150

            for (ch in channels) {
                val name = ch.name.lowercase(Locale.ROOT)
                val liga = ch.liga.lowercase(Locale.ROOT)
                val info = ch.info.lowercase(Locale.ROOT)

                val matchName = name.contains(query)
                val matchLiga = liga.contains(query)
                // The info match also covers the description.
                val matchInfo = info.contains(query) || ch.descripcion.lowercase(Locale.ROOT).contains(query)

                if (matchName || matchLiga || matchInfo) {
                    filtered.add(ch)
                    count++
                    if (count >= maxResults) break
                }
            }
        }

        // Each call posts a new list to the main thread, so a search running on another thread
        // never touches views directly.
        mainHandler.post(UiActionRunnable(12, this, filtered))
    }

    companion object {
        // Strips quality/language prefixes, bracketed tags and season/episode markers from a title
        fun cleanTitle(rawTitle: String): String {
            // Traced example: "HD | Breaking Bad S01E02 (2008)" loses "HD | " here, then "(2008)"
            // below, and then the season regex removes " S01E02 ", leaving "Breaking Bad".
            var cleaned = rawTitle.trim()
                .replace(Regex("^(4K|FHD|HD|SD|UHD|H264|H265|HEVC|LAT|SUB|ESP|SERIE|ANIME|SERIES)\\s*\\|\\s*", RegexOption.IGNORE_CASE), "")
                .replace(Regex("^(4K|FHD|HD|SD|UHD|LAT|ESP|SUB|SERIE|ANIME|SERIES)\\s*-\\s*", RegexOption.IGNORE_CASE), "")

            cleaned = cleaned.replace(Regex("\\[[^\\]]*\\]"), "")
                .replace(Regex("\\([^)]*\\)"), "")
                .replace(Regex("\\s*(?:[-–|:]\\s*)?(?:S\\d+\\s*E\\d+|S\\d+|\\b\\d{1,2}x\\d{1,3}\\b|T(?:emp|emporada)?\\s*\\d+.*|Cap(?:ítulo|itulo|\\.)?\\s*\\d+.*|Ep(?:isodio|isode)?\\s*\\d+.*).*$", RegexOption.IGNORE_CASE), "")
                .trimEnd('-', '|', ':', ' ', '.')

            // If stripping leaves nothing, as with "[4K]", the trimmed raw title is returned
            // instead.
            return if (cleaned.isNotEmpty()) cleaned.trim() else rawTitle.trim()
        }
    }

}
