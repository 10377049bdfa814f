/*
 * Turns YouTube inputs (video URLs, bare 11-character ids, channel URLs, handles or short aliases)
 * into a playable stream URL plus title, author and thumbnail. Both resolveAsync and prefetchAll
 * end in resolveStream, which gets candidate video ids from extractVideoIds and posts each id to
 * the player endpoint until one passes the channel, spin-off and main-program checks. Results are
 * kept in resultCache for ten minutes and shared by both paths under a lock on the map. Concurrent
 * resolveAsync calls for the same trimmed URL share one network resolution through
 * pendingCallbacks. resolveAsync delivers every callback through the main-thread handler, and the
 * text-matching helpers need no network.
 */
package com.torlavio.tv.Utils

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.net.Proxy
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import okhttp3.ConnectionPool
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object StreamResolver {

    /**
     * Every callback from resolveAsync, including cache hits, empty input and flushPending, is
     * posted through this main-looper handler, so callbacks may touch UI objects.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * User-facing resolveAsync work runs on this pool of four threads, so it is not queued behind
     * a large prefetchAll batch waiting on backgroundExecutor.
     */
    private val resolveExecutor: ExecutorService = Executors.newFixedThreadPool(4)
    /**
     * Runs prefetchAll tasks, at most four at a time; extra URLs wait in the pool's queue.
     */
    private val backgroundExecutor: ExecutorService = Executors.newFixedThreadPool(4)
    /**
     * Shared by channel scraping and player calls. It has 3-second connect and read timeouts, a
     * direct connection with no proxy, name lookup through AntiBlockDns, up to 10 idle connections
     * kept for five minutes, and redirects followed. A stalled candidate therefore fails fast and
     * resolveStream moves on to the next one.
     */
    private val httpClient = OkHttpClient.Builder()
        .dns(AntiBlockDns)
        .proxy(Proxy.NO_PROXY)
        .connectionPool(ConnectionPool(10, 5, TimeUnit.MINUTES))
        .connectTimeout(3000, TimeUnit.MILLISECONDS)
        .readTimeout(3000, TimeUnit.MILLISECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    /**
     * Value returned by resolveStream and stored in resultCache. Its timestamp is the time taken
     * when resolveStream started, not when the entry was stored, and the TTL checks measure age
     * from it.
     */
    private data class CacheEntry(
        val streamUrl: String,
        val isLive: Boolean,
        val title: String,
        val author: String,
        val thumbnailUrl: String,
        val timestamp: Long
    )

    private val resultCache = mutableMapOf<String, CacheEntry>()
    /**
     * Maps a trimmed URL to the callbacks waiting on its in-flight resolveAsync task. A present
     * key means a task is already queued or running. flushPending removes the key once the task
     * ends.
     */
    private val pendingCallbacks = mutableMapOf<String, MutableList<(StreamInfo?) -> Unit>>()
    /**
     * 600,000 ms is ten minutes.
     */
    private const val CACHE_TTL_MS = 600_000L

    /**
     * Resolves the given list of streams in the background ahead of time.
     */
    fun prefetchAll(context: Context, streamUrls: List<String>) {
        if (streamUrls.isEmpty()) return

        // Each URL becomes its own background task and goes through resolve, which stores
        // successful results in resultCache. A later resolveAsync for the same trimmed URL within
        // ten minutes is then a cache hit. Exceptions are swallowed so that one bad URL does not
        // stop the others.
        streamUrls.forEach { rawUrl ->
            backgroundExecutor.execute {
                try {
                    resolve(context, rawUrl)
                } catch (e: Exception) {}
            }
        }
    }

    /**
     * Resolves a YouTube URL asynchronously.
     * Calls callback on the main thread with the resolved StreamInfo, or null.
     */
    fun resolveAsync(rawUrl: String, callback: (StreamInfo?) -> Unit) {
        // The trimmed string is the key for both resultCache and pendingCallbacks.
        val cleanUrl = rawUrl.trim()
        if (cleanUrl.isEmpty()) {
            mainHandler.post { callback(null) }
            return
        }

        val now = System.currentTimeMillis()

        synchronized(resultCache) {
            val entry = resultCache[cleanUrl]
            // A hit needs an age strictly under the TTL: an entry 599,999 ms old is served, and
            // one 600,000 ms old triggers a new resolution.
            if (entry != null && (now - entry.timestamp) < CACHE_TTL_MS) {
                Log.d("YouTubeStreamResolver", "⚡ Fast Zapping Caché HIT para $cleanUrl: ${entry.streamUrl}")
                val cachedInfo = StreamInfo(
                    streamUrl = entry.streamUrl,
                    isLive = entry.isLive,
                    title = entry.title,
                    author = entry.author,
                    thumbnailUrl = entry.thumbnailUrl
                )
                // Even a hit is posted rather than called directly, so the callback never runs
                // inside this call.
                mainHandler.post { callback(cachedInfo) }
                return
            }
        }

        // The lookup and the insert happen under one lock, so two callers racing on the same URL
        // cannot both start a resolution. The first creates the list and goes on to submit the
        // task; the second finds the list and only appends its callback.
        synchronized(pendingCallbacks) {
            val active = pendingCallbacks[cleanUrl]
            if (active != null) {
                active.add(callback)
                Log.d("YouTubeStreamResolver", "⚡ Acoplado a resolución en vuelo para $cleanUrl")
                return
            }
            pendingCallbacks[cleanUrl] = mutableListOf(callback)
        }

        // Only the caller that created the pending list reaches this point, so there is one task
        // per URL in flight.
        resolveExecutor.execute {
            try {
                val cachedData = resolveStream(cleanUrl)
                var streamInfo: StreamInfo? = null
                if (cachedData != null) {
                    streamInfo = StreamInfo(
                        streamUrl = cachedData.streamUrl,
                        isLive = cachedData.isLive,
                        title = cachedData.title,
                        author = cachedData.author,
                        thumbnailUrl = cachedData.thumbnailUrl
                    )
                    // The cache is written before flushPending removes the pending key, so a call
                    // arriving right after the flush finds a cache hit instead of starting another
                    // resolution.
                    synchronized(resultCache) {
                        resultCache[cleanUrl] = cachedData
                    }
                }
                // A null result is flushed too, so waiters get null and the key is cleared. A key
                // left behind would make every later call attach to a list that is never flushed.
                flushPending(cleanUrl, streamInfo)
            } catch (e: Exception) {
                Log.e("YouTubeStreamResolver", "❌ Resolución asíncrona fallida para $cleanUrl: ${e.message}")
                // Same cleanup on failure, so waiting callers always hear back.
                flushPending(cleanUrl, null)
            }
        }
    }

    /**
     * Removes and copies the list in one locked step. A resolveAsync that arrives after this
     * starts a fresh resolution instead of joining a list that has already been delivered. The
     * callbacks then run in order on the main thread, outside the lock.
     */
    private fun flushPending(cleanUrl: String, info: StreamInfo?) {
        val callbacks: List<(StreamInfo?) -> Unit>
        synchronized(pendingCallbacks) {
            callbacks = pendingCallbacks.remove(cleanUrl)?.toList() ?: emptyList()
        }
        mainHandler.post {
            for (cb in callbacks) {
                cb(info)
            }
        }
    }

    /**
     * Synchronous path used by prefetchAll on a background thread. It checks and fills resultCache
     * the same way resolveAsync does, but it neither joins nor creates pendingCallbacks entries,
     * and it returns null on any failure instead of throwing.
     */
    private fun resolve(context: Context, rawUrl: String): StreamInfo? {
        val cleanUrl = rawUrl.trim()
        val now = System.currentTimeMillis()
        synchronized(resultCache) {
            val entry = resultCache[cleanUrl]
            if (entry != null) {
                // Same strict TTL bound as resolveAsync.
                if (now - entry.timestamp < CACHE_TTL_MS) {
                    return StreamInfo(
                        streamUrl = entry.streamUrl,
                        isLive = entry.isLive,
                        title = entry.title,
                        author = entry.author,
                        thumbnailUrl = entry.thumbnailUrl
                    )
                }
            }
        }

        return try {
            val entry = resolveStream(cleanUrl)
            if (entry != null) {
                synchronized(resultCache) {
                    resultCache[cleanUrl] = entry
                }
                StreamInfo(
                    streamUrl = entry.streamUrl,
                    isLive = entry.isLive,
                    title = entry.title,
                    author = entry.author,
                    thumbnailUrl = entry.thumbnailUrl
                )
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("YouTubeStreamResolver", "❌ Resolución síncrona fallida para $cleanUrl: ${e.message}")
            null
        }
    }

    fun normalizeChannel(input: String): String {
        var clean = input.trim()
        // The suffix checks are case-sensitive and run in this order, so a single trailing ".m3u8"
        // or ".mpd" is removed before the scheme prefix is checked.
        if (clean.endsWith(".m3u8")) clean = clean.substring(0, clean.length - 5)
        if (clean.endsWith(".mpd")) clean = clean.substring(0, clean.length - 4)
        if (clean.startsWith("youtube://", ignoreCase = true)) {
            clean = clean.substring(10).trim()
        }

        val lower = clean.lowercase()
        if (lower.contains("youtube.com") || lower.contains("youtu.be")) {
            if (clean.contains("/@")) {
                // Takes the text after the first "/@" up to the next "/" or "?". For example,
                // "youtube.com/@Gelatina?si=x" gives "Gelatina", and the alias lookup of
                // "gelatina" returns "@SomosGelatina". Handles with no alias keep their original
                // case.
                val extracted = clean.split("/@")[1].split("/")[0].split("?")[0].trim()
                val extractedLower = extracted.lowercase()
                return CHANNEL_ALIASES[extractedLower] ?: "@$extracted"
            }
            if (lower.contains("/c/") || lower.contains("/channel/") || lower.contains("/user/")) {
                // The marker is chosen in a fixed order (/c/, then /channel/, then /user/). It is
                // found on the lowercase copy but cut from the original, so the extracted name
                // keeps its case.
                val marker = when {
                    lower.contains("/c/") -> "/c/"
                    lower.contains("/channel/") -> "/channel/"
                    else -> "/user/"
                }
                val extracted = clean.substring(lower.indexOf(marker) + marker.length).split("/")[0].split("?")[0].trim()
                // An extracted name starting with uppercase "UC" is kept as a channel id, so
                // "/channel/UCxyz/videos" gives "UCxyz". Any other name gets an "@" prefix.
                return CHANNEL_ALIASES[extracted.lowercase()] ?: if (extracted.startsWith("UC")) extracted else "@$extracted"
            }
            try {
                // Fallback for other YouTube URLs: the last path segment is used unless it is
                // watch, live or feed. For example, "youtube.com/c5n" gives "c5n", and the alias
                // lookup returns "@c5n". Parse errors fall through to the plain-text handling
                // below.
                val uri = Uri.parse(clean)
                val lastPath = uri.path?.substringAfterLast('/') ?: ""
                if (lastPath.isNotEmpty() && !lastPath.contains("/") && lastPath !in listOf("watch", "live", "feed")) {
                    val pathLower = lastPath.lowercase()
                    return CHANNEL_ALIASES[pathLower] ?: "@$lastPath"
                }
            } catch (_: Exception) {}
        }

        // Plain text is matched against the aliases with every "@" removed, so "un poco de ruido"
        // gives "@Updr". Anything else gets an "@" prefix unless it already starts with "@" or
        // "UC".
        val bare = clean.lowercase().replace("@", "").trim()
        if (bare in CHANNEL_ALIASES) return CHANNEL_ALIASES[bare]!!
        if (!clean.startsWith("@") && !clean.startsWith("UC")) return "@$clean"
        return clean
    }

    /**
     * Lookups here always lowercase their key first, so keys must be lowercase. isYoutubeSource
     * also uses this map to recognise a bare alias as a YouTube source.
     */
    private val CHANNEL_ALIASES = mapOf(
        "luzutv" to "@luzutv",
        "luzu" to "@luzutv",
        "olga" to "@olgaenvivo_",
        "olgaenvivo" to "@olgaenvivo_",
        "blender" to "@estoesblender",
        "somosblender" to "@estoesblender",
        "gelatina" to "@SomosGelatina",
        "vorterix" to "@VorterixOficial",
        "c5n" to "@c5n",
        "lanacion" to "@lanacionmas",
        "ln+" to "@lanacionmas",
        "tn" to "@todonoticias",
        "cronica" to "@cronicatv",
        "carajo" to "@carajovivo",
        "carajovivo" to "@carajovivo",
        "unpocoderuido" to "@Updr",
        "un poco de ruido" to "@Updr",
        "updr" to "@Updr",
        "ruido" to "@Updr"
    )

    /**
     * Decides whether a video's author plausibly belongs to the requested channel; resolveStream
     * uses it to drop scraped videos from other authors. The tests run in order: the known-name
     * keyword table, plain containment, initials in either direction, and finally token overlap.
     */
    fun matchesChannel(inputChannel: String, videoAuthor: String): Boolean {
        if (videoAuthor.isBlank()) return false
        val input = inputChannel.lowercase().replace("@", "").trim()
        val author = videoAuthor.lowercase().trim()

        // Map common channel names to their typical YouTube author aliases or named keywords
        val keywords = when {
            // The branches match by substring and the first match wins, so an input that fits
            // several branches uses only the earliest one. For example, "@luzutv" becomes
            // "luzutv", and the author must then contain "luzu".
            input.contains("luzu") -> listOf("luzu")
            input.contains("olga") -> listOf("olga")
            input.contains("blender") -> listOf("blender")
            input.contains("gelatina") -> listOf("gelatina")
            input.contains("vorterix") -> listOf("vorterix")
            input.contains("c5n") -> listOf("c5n")
            input.contains("lanacion") || input.contains("nacion") || input.contains("ln+") -> listOf("nacion", "ln+")
            input.contains("todonoticias") || input.contains("noticias") || input.contains("tn") -> listOf("noticias", "tn")
            input.contains("cronica") -> listOf("cronica")
            input.contains("carajo") -> listOf("carajovivo", "carajo")
            input.contains("ruido") || input.contains("updr") -> listOf("ruido", "updr", "un poco de ruido!", "UN POCO DE RUIDO!")
            else -> emptyList()
        }

        if (keywords.isNotEmpty()) {
            // Once a known name has matched, this result is final and none of the later tests run.
            return keywords.any { author.contains(it) }
        }

        // General matching against bare channel name and author
        if (author.contains(input) || input.contains(author)) return true

        // Handle abbreviations, e.g. "la chispa tv" -> "lct", and author "la chispa" or containing "chispa"
        val cleanInput = input
        val cleanAuthor = author
        
        // Filler words and tokens shorter than three characters are dropped before the token
        // comparison. The split keeps only ASCII letters and digits, so an accented letter breaks
        // a word in two.
        val ignoreTokens = setOf("tv", "en", "de", "la", "el", "los", "las", "oficial", "vivo", "live", "hd", "canal")
        
        val inputTokens = cleanInput.split(Regex("[^a-zA-Z0-9]"))
            .filter { it.length >= 3 && it !in ignoreTokens }
        val authorTokens = cleanAuthor.split(Regex("[^a-zA-Z0-9]"))
            .filter { it.length >= 3 && it !in ignoreTokens }

        // Generate abbreviation of input tokens (e.g. "la chispa tv" -> "lct")
        val inputAbbr = cleanInput.split(Regex("[^a-zA-Z0-9]"))
            .filter { it.isNotEmpty() }
            .mapNotNull { it.firstOrNull() }
            .joinToString("")

        // Generate abbreviation of author tokens (e.g. "la chispa" -> "lc")
        val authorAbbr = cleanAuthor.split(Regex("[^a-zA-Z0-9]"))
            .filter { it.isNotEmpty() }
            .mapNotNull { it.firstOrNull() }
            .joinToString("")

        if (authorAbbr.length > 1) {
            // Matches when the input contains the author's initials. For example, author "la
            // chispa" gives "lc", and input "lct" contains it. A single word's one letter is no
            // abbreviation.
            if (cleanInput == authorAbbr || cleanInput.contains(authorAbbr) || authorAbbr.contains(cleanInput)) {
                return true
            }
        }

        // The reverse of the initials test above. Input "la chispa tv" gives "lct", which matches
        // an author such as "lct oficial".
        if (inputAbbr.length > 1) {
            if (cleanAuthor == inputAbbr || cleanAuthor.contains(inputAbbr) || inputAbbr.contains(cleanAuthor)) {
                return true
            }
        }

        // No significant input tokens left to compare: accept
        if (inputTokens.isEmpty()) return true

        // Matches when any input token is contained in an author token, or the reverse. For
        // example, input "canal chispa" keeps ["chispa"] because "canal" is ignored, and author
        // "la chispa" keeps ["chispa"], so they match even though the containment and initials
        // tests failed.
        for (it in inputTokens) {
            for (a in authorTokens) {
                if (a.contains(it) || it.contains(a)) return true
            }
        }
        return false
    }

    fun isYoutubeSource(stream: String?): Boolean {
        if (stream == null || stream.isBlank()) return false
        val s = stream.trim().lowercase()
        if (s.contains("youtube.com") || s.contains("youtu.be") || s.startsWith("youtube://")) {
            return true
        }
        if (s.startsWith("@")) return true
        val bare = s.replace("@", "")
        if (bare in CHANNEL_ALIASES) return true
        return false
    }

    /**
     * Checks whether the given YouTube input is, or contains, an 11-character video id
     * instead of a channel name or handle.
     */
    fun hasVideoId(input: String): Boolean {
        val cleanUrl = input.trim()
        // The whole input counts as an id when it is exactly 11 characters from letters, digits,
        // "_" and "-".
        if (Pattern.compile("^[a-zA-Z0-9_-]{11}$").matcher(cleanUrl).matches()) {
            return true
        }
        // Otherwise it looks for an id after v=, youtu.be/, embed/ or live/, and only the first
        // match is checked.
        val patterns = listOf(
            Pattern.compile("(?:v=|youtu\\.be/|embed/|live/)([a-zA-Z0-9_-]{11})")
        )
        for (p in patterns) {
            val m = p.matcher(cleanUrl)
            if (m.find()) {
                val id = m.group(1)
                if (id != null && id.length == 11 && id != "watch" && id != "live") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Filters out program spin-offs or side content streams when a specific channel handle is requested.
     * For example, for the Updr channel, folclore programs are filtered out
     * unless the input URL explicitly requests that specific program.
     */
    fun isSpinOff(input: String, channel: String, title: String): Boolean {
        // An input with an explicit video id is never vetoed, and neither is a blank title.
        if (hasVideoId(input)) return false
        if (title.isBlank()) return false

        val lowerInput = input.lowercase().trim()
        val lowerChannel = channel.lowercase().trim()
        val lowerTitle = title.lowercase().trim()

        // Only Updr inputs, found from the input or the normalized channel, have spin-offs. If the
        // input asks for folclore, titles mentioning "ruido" are treated as the spin-off.
        // Otherwise titles with folclore, folklore, bandurria or misma are. For example, input
        // "@Updr" with title "Bandurria en vivo" returns true.
        val isUpdr = lowerInput.contains("ruido") || lowerInput.contains("updr") ||
                     lowerChannel.contains("updr")
        
        if (isUpdr) {
            val isFolclore = lowerInput.contains("folclore") || lowerInput.contains("folklore")
            if (isFolclore) {
                return lowerTitle.contains("ruido")
            } else {
                val spinOffKeywords = listOf("folclore", "folklore", "bandurria", "misma")
                return spinOffKeywords.any { lowerTitle.contains(it) }
            }
        }

        return false
    }

    /**
     * Evaluates if a given video metadata found in a channel's uploads or lives tab is the
     * "main program" of that channel, based on the original user input handle, channel, and title.
     */
    fun isMainProgram(input: String, channel: String, title: String): Boolean {
        // An explicit video id is always the program asked for, so resolveStream returns it at
        // once if it is playable.
        if (hasVideoId(input)) {
            return true
        }
        if (title.isBlank()) {
            return false
        }

        val lowerInput = input.lowercase().trim()
        val lowerChannel = channel.lowercase().trim()
        val lowerTitle = title.lowercase().trim()

        // 1. Veto spin-offs explicitly and cleanly
        if (isSpinOff(input, channel, title)) return false

        // 2. Lineup based matches for Updr handle
        val isUpdr = lowerInput.contains("ruido") || lowerInput.contains("updr") ||
                     lowerChannel.contains("updr")
        // For Updr the answer ends here: a folclore request needs a folclore title, and any other
        // request needs "ruido" or "updr" in the title.
        if (isUpdr) {
            val isFolclore = lowerInput.contains("folclore") || lowerInput.contains("folklore")
            if (isFolclore) {
                return lowerTitle.contains("folclore") || lowerTitle.contains("folklore")
            } else {
                return lowerTitle.contains("ruido") || lowerTitle.contains("updr")
            }
        }

        // 3. Dynamic word matching for other channels
        val ignoreTokens = setOf("http", "https", "www", "youtube", "com", "live", "streams", "videos", "channel", "feed", "tv", "en", "de", "la", "el", "los", "las", "oficial", "vivo", "hd", "canal", "somos", "estoes")
        val rawKeywords = (lowerInput.replace("/", " ").replace("@", " ") + " " + lowerChannel.replace("@", " "))
            .split(Regex("[^a-zA-Z0-9]"))
            .filter { it.length >= 4 && !ignoreTokens.contains(it) }

        // With no usable words nothing can be the main program, and resolveStream falls back to
        // its first valid candidate.
        if (rawKeywords.isEmpty()) return false

        return rawKeywords.any { lowerTitle.contains(it) }
    }

    /**
     * Returns a single id when the input holds one, otherwise ids scraped from the channel's
     * /streams, /videos and /live pages in that order, stopping at the first page that yields any.
     * The scrape makes blocking network calls, so Android requires it to run off the main thread.
     */
    fun extractVideoIds(input: String): List<String> {
        val cleanUrl = input.trim()
        val videoIds = mutableListOf<String>()

        val isDirectId = Pattern.compile("^[a-zA-Z0-9_-]{11}$").matcher(cleanUrl).matches()
        if (isDirectId) {
            videoIds.add(cleanUrl)
            return videoIds
        }

        val patterns = listOf(
            Pattern.compile("(?:v=|youtu\\.be/|embed/|live/)([a-zA-Z0-9_-]{11})")
        )
        for (p in patterns) {
            val m = p.matcher(cleanUrl)
            if (m.find()) {
                val id = m.group(1)
                if (id != null && id.length == 11 && id != "watch" && id != "live") {
                    videoIds.add(id)
                    return videoIds
                }
            }
        }

        val channel = normalizeChannel(cleanUrl)
        // A "UC" id uses the /channel/ path, and a handle is appended directly, giving
        // youtube.com/@handle.
        val channelBaseUrl = if (channel.startsWith("UC")) {
            "https://www.youtube.com/channel/$channel"
        } else {
            "https://www.youtube.com/$channel"
        }

        val endpoints = listOf(
            channelBaseUrl + "/streams",
            channelBaseUrl + "/videos",
            channelBaseUrl + "/live"
        )

        for (endpoint in endpoints) {
            try {
                val req = Request.Builder()
                    .url(endpoint)
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                    .header("Accept-Language", "es-419,es;q=0.9,en;q=0.8")
                    .build()
                httpClient.newCall(req).execute().use { resp ->
                    if (resp.isSuccessful) {
                        val html = resp.body?.string() ?: ""
                        // Collects every "videoId" value in the raw HTML in page order, skipping
                        // duplicates. The pattern cannot tell which part of the page an id came
                        // from, which is why resolveStream checks each author.
                        val m = Pattern.compile("\"videoId\":\"([a-zA-Z0-9_-]{11})\"").matcher(html)
                        while (m.find()) {
                            val id = m.group(1)
                            if (id != null && id.length == 11 && !videoIds.contains(id)) {
                                videoIds.add(id)
                            }
                        }
                    }
                }
                // An unsuccessful response, an empty page or an exception moves on to the next
                // endpoint; exceptions are only logged.
                if (videoIds.isNotEmpty()) {
                    break
                }
            } catch (e: Exception) {
                Log.d("YouTubeStreamResolver", "Notice fetching videoId from $endpoint: ${e.message}")
            }
        }

        return videoIds
    }

    /**
     * Tries at most 15 candidates in order. A live candidate with an HLS manifest is returned at
     * once. Otherwise the first candidate passing isMainProgram is returned. Failing both, the
     * first valid non-live entry is kept as a fallback and returned once two more valid ones also
     * fail the main-program check, or when the candidates run out.
     */
    private fun resolveStream(input: String): CacheEntry? {
        try {
            val candidates = extractVideoIds(input)
            if (candidates.isEmpty()) return null

            val now = System.currentTimeMillis()
            var fallbackEntry: CacheEntry? = null
            var validCandidatesChecked = 0
            // When the input names a video id, normalizedChannelName stays empty, so the author
            // check below is skipped.
            val hasVideoId = StreamResolver.hasVideoId(input)
            val normalizedChannelName = if (!hasVideoId) normalizeChannel(input) else ""

            for (videoId in candidates.take(15)) {
                try {
                    val payload = JSONObject().apply {
                        put("videoId", videoId)
                        put("context", JSONObject().apply {
                            put("client", JSONObject().apply {
                                put("clientName", "ANDROID")
                                put("clientVersion", "21.26.364")
                                put("androidSdkVersion", 30)
                                put("osName", "Android")
                                put("osVersion", "11")
                                put("hl", "es")
                                put("gl", "AR")
                            })
                        })
                    }

                    val requestBody = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                    val request = Request.Builder()
                        .url("https://www.youtube.com/youtubei/v1/player")
                        .header("Content-Type", "application/json")
                        .header("User-Agent", "com.google.android.youtube/21.26.364 (Linux; U; Android 11)")
                        .header("X-YouTube-Client-Name", "3")
                        .header("X-YouTube-Client-Version", "21.26.364")
                        .post(requestBody)
                        .build()

                    // Each return@use skips only this candidate and the loop goes on; a plain
                    // return leaves resolveStream with that entry.
                    httpClient.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) return@use
                        val bodyStr = response.body?.string() ?: "{}"
                        val json = JSONObject(bodyStr)

                        val videoDetails = json.optJSONObject("videoDetails")
                        // Missing details fall back to the title "Transmisión", an empty author
                        // and not live.
                        val actualTitle = videoDetails?.optString("title", "Transmisión") ?: "Transmisión"
                        val actualAuthor = videoDetails?.optString("author", "") ?: ""
                        val isLiveDetailed = videoDetails?.optBoolean("isLive", false) ?: false

                        // Final verification: if no video ID was passed, ensure this video belongs to the target channel
                        if (!hasVideoId && normalizedChannelName.isNotEmpty()) {
                            // An empty author never matches, so a candidate with no author is
                            // dropped in channel mode.
                            val isMatched = matchesChannel(normalizedChannelName, actualAuthor)
                            if (!isMatched) {
                                Log.d("YouTubeStreamResolver", "🛡️ Descartando video ajeno $videoId de autor '$actualAuthor' (canal esperado: $normalizedChannelName)")
                                return@use
                            }
                        }

                        // Veto known spin-offs
                        if (isSpinOff(input, normalizedChannelName, actualTitle)) {
                            Log.d("YouTubeStreamResolver", "🛡️ Descartando spin-off excluido $videoId '$actualTitle' para canal '$normalizedChannelName'")
                            return@use
                        }

                        var actualThumb = ""
                        val thumbnails = videoDetails?.optJSONObject("thumbnail")?.optJSONArray("thumbnails")
                        if (thumbnails != null && thumbnails.length() > 0) {
                            // The thumbnail is the last element of the thumbnails array.
                            actualThumb = thumbnails.optJSONObject(thumbnails.length() - 1)?.optString("url", "") ?: ""
                        }

                        val streamingData = json.optJSONObject("streamingData") ?: return@use
                        var resolvedUrl = streamingData.optString("hlsManifestUrl", "")
                        // A candidate counts as live only when videoDetails says so and an HLS
                        // manifest URL is present.
                        var isLive = isLiveDetailed && resolvedUrl.isNotEmpty()

                        // Live streams have passed the author and spin-off checks but skip
                        // isMainProgram.
                        if (isLive) {
                            Log.d("YouTubeStreamResolver", "🔴 Transmisión en vivo activa confirmada: $videoId '$actualTitle'")
                            return CacheEntry(resolvedUrl, true, actualTitle, actualAuthor, actualThumb, now)
                        }

                        // When formats exist, the first format with a URL replaces the HLS URL.
                        // When formats are absent, a non-live HLS URL is kept as the stream.
                        val formats = streamingData.optJSONArray("formats")
                        if (formats != null && formats.length() > 0) {
                            // When formats are present, only a direct format URL is used
                            resolvedUrl = ""
                            for (i in 0 until formats.length()) {
                                val item = formats.optJSONObject(i) ?: continue
                                val url = item.optString("url", "")
                                if (url.isNotEmpty()) {
                                    resolvedUrl = url
                                    break
                                }
                            }
                        }
                        // A candidate with nothing playable is skipped and counts toward neither
                        // the fallback nor the counter.
                        if (resolvedUrl.isEmpty()) return@use

                        val entry = CacheEntry(resolvedUrl, false, actualTitle, actualAuthor, actualThumb, now)

                        // Check if this candidate video is the main verified program. If so, return immediately!
                        if (isMainProgram(input, normalizedChannelName, actualTitle)) {
                            Log.d("YouTubeStreamResolver", "🎯 Coincidencia exacta de programa principal: $videoId '$actualTitle'")
                            return entry
                        }

                        // The first valid non-main candidate becomes the fallback and is not
                        // counted.
                        if (fallbackEntry == null) {
                            fallbackEntry = entry
                            return@use
                        }

                        // Only later valid non-main candidates are counted. With candidates A, B
                        // and C all valid but not main, A becomes the fallback, B makes the count
                        // 1, C makes it 2, and A is returned without fetching any further
                        // candidate.
                        validCandidatesChecked++
                        if (validCandidatesChecked >= 2) {
                            Log.d("YouTubeStreamResolver", "📺 Retornando último programa verificado del canal: '${fallbackEntry?.title}'")
                            return fallbackEntry
                        }
                    }
                } catch (e: Exception) {
                    // A failing candidate is logged and skipped, and it changes neither the
                    // fallback nor the count.
                    Log.d("YouTubeStreamResolver", "Error resolving candidate $videoId: ${e.message}")
                }
            }

            // The loop ended without a live or main match, so the first valid candidate is
            // returned, or null if there was none.
            if (fallbackEntry != null) {
                Log.d("YouTubeStreamResolver", "📺 Retornando último programa VOD fallback: '${fallbackEntry?.title}'")
                return fallbackEntry
            }

            return null
        } catch (e: Exception) {
            // Errors outside the per-candidate handling give null, which resolve and resolveAsync
            // treat as no stream.
            Log.e("YouTubeStreamResolver", "Innertube direct resolution failed: ${e.message}")
            return null
        }
    }
}
