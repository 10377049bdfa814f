/*
 * Finds the video id for a YouTube page, or loads a URL directly, depending on which constructor
 * built it. The resolving mode downloads the page with OkHttp and tries a JSON videoId, then the
 * canonical watch link, then the channel's streams page. It posts the id, possibly null, to
 * onYoutubeIdResolved on the main handler. Any exception posts a direct-load instance for the same
 * URL instead.
 */
package com.torlavio.tv

import com.torlavio.tv.Utils.AntiBlockDns
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class YoutubeIdResolver private constructor(private val mode: Int, private val webActivity: WebPlayerActivity, private val url: String) : Runnable {
    // Loads the URL directly in the web view
    constructor(webActivity: WebPlayerActivity, url: String) : this(1, webActivity, url)
    // Resolves the live video id of a YouTube page before loading
    constructor(url: String, webActivity: WebPlayerActivity) : this(0, webActivity, url)
    override fun run() {
        when(mode) {
            0 -> try {
                val request = Request.Builder().url(url).addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36").addHeader("Accept-Language", "es-419,es;q=0.9,en;q=0.8").build()
                val client = OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).dns(AntiBlockDns).build()
                // execute() blocks until the response arrives or the 5 s timeout hits, so in this
                // mode run() must not run on the main thread.
                val html = client.newCall(request).execute().body?.string() ?: ""
                var videoId: String? = null
                var m = Pattern.compile("\"videoId\":\"([a-zA-Z0-9_-]{11})\"").matcher(html)
                if (m.find()) videoId = m.group(1)
                if (videoId == null) { m = Pattern.compile("canonical\" href=\"https://www.youtube.com/watch\\?v=([a-zA-Z0-9_-]{11})\"").matcher(html); if (m.find()) videoId = m.group(1) }
                // Only handle-style URLs get this fallback: a URL ending in /@name/live is cut
                // before /live, and /streams is appended.
                if (videoId == null && url.contains("/@")) {
                    val channelUrl = url.substringBefore("/live")
                    val fallbackHtml = client.newCall(Request.Builder().url("$channelUrl/streams").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)").build()).execute().body?.string() ?: ""
                    val fallbackMatcher = Pattern.compile("\"videoId\":\"([a-zA-Z0-9_-]{11})\"").matcher(fallbackHtml)
                    if (fallbackMatcher.find()) videoId = fallbackMatcher.group(1)
                }
                webActivity.mainHandler.post { webActivity.onYoutubeIdResolved(videoId, url) }
            } catch (e: Exception) { webActivity.mainHandler.post(YoutubeIdResolver(webActivity, url)) }

            else -> webActivity.webView.loadUrl(url)
        }
    }
}
