package com.torlavio.tv.Utils

import android.net.Uri
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * Reads the video address out of an embed page, so that the native player can play it; the page
 * stays the web player's when nothing is found.
 */
object EmbedStreamResolver {
    /** Embed hosts whose pages name their stream, and the resolver services that answer with one. */
    private val EMBED_HOSTS = listOf("streamwish.", "flaswish.com", "voe.sx", "callistanise.com", "morencius", "resolver")
    /**
     * The lazy part stops at the first .m3u8 or .mp4. Any query text after it runs up to a quote,
     * space, angle bracket or backslash.
     */
    private val STREAM = Regex("""https?://[^"'\s<>\\]+?\.(m3u8|mp4)[^"'\s<>\\]*""")
    private val client = OkHttpClient.Builder().dns(AntiBlockDns)
        .connectTimeout(8, TimeUnit.SECONDS).readTimeout(8, TimeUnit.SECONDS).build()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A plain substring test anywhere in the URL, not a host match.
     */
    fun isEmbedUrl(url: String): Boolean = EMBED_HOSTS.any { url.contains(it) }

    /**
     * Hands [callback], on the main thread, the first HLS or MP4 address the page at [pageUrl]
     * names (HLS first) with the headers its host expects, or "" and no headers.
     */
    fun resolve(pageUrl: String, callback: (String, Map<String, String>) -> Unit) {
        // A new thread per call. Connect and read each time out after 8 s.
        Thread {
            val found = try {
                val request = Request.Builder().url(pageUrl).header("User-Agent", "Mozilla/5.0 (Linux; Android 11)").build()
                val html = client.newCall(request).execute().use { it.body?.string().orEmpty() }
                val streams = STREAM.findAll(html).map { it.value }.toList()
                // HLS wins over MP4 wherever it appears in the page. Finding nothing, or any
                // failure, gives "".
                streams.firstOrNull { it.contains(".m3u8") } ?: streams.firstOrNull() ?: ""
            } catch (e: Exception) {
                ""
            }
            val page = Uri.parse(pageUrl)
            // Origin is the page's scheme and authority, host plus any port, without a path.
            val headers = if (found.isEmpty()) emptyMap() else mapOf("Referer" to pageUrl, "Origin" to "${page.scheme}://${page.authority}")
            mainHandler.post { callback(found, headers) }
        }.start()
    }
}
