/*
 * Filters navigation and resource loads for the player WebView and runs the activity's scripts,
 * startScript when a page starts and progressScript when it finishes. shouldOverrideUrlLoading
 * returns true to cancel app-scheme links, hosts on the activity's blockedHosts list, and
 * main-frame moves to another site unless the URL looks like media. shouldInterceptRequest lets
 * media-like requests through and answers blocked hosts with an empty body. Any exception in
 * either filter lets the load go ahead.
 */
package com.torlavio.tv

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import java.io.ByteArrayInputStream
import java.util.Locale

class PlayerWebViewClient(private val activity: WebPlayerActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        try {
            view?.evaluateJavascript(activity.progressScript, null)
        } catch (_: Exception) {
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        try {
            view?.evaluateJavascript(activity.startScript, null)
        } catch (_: Exception) {
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        try {
            val uri = request?.url ?: return false
            // Both strings are lowercased with Locale.ROOT, so the case-sensitive checks below
            // still match any casing.
            val lower = uri.toString().lowercase(Locale.ROOT)
            val host = uri.host?.lowercase(Locale.ROOT).orEmpty()

            if (lower.startsWith("intent:", false) || lower.startsWith("market:", false)) return true
            if (lower.startsWith("whatsapp:", false) || lower.startsWith("tg:", false)) return true
            if (lower.startsWith("fb:", false) || lower.startsWith("twitter:", false)) return true
            if (lower.startsWith("mailto:", false) || lower.startsWith("tel:", false)) return true
            // about:blank is cancelled only in subframes; a main-frame about:blank still loads.
            if (lower.startsWith("about:blank", false) && request.isForMainFrame == false) return true

            for (blocked in activity.blockedHosts) {
                // This is a substring test, so a blocked entry also matches any URL or host that
                // merely contains it.
                if (lower.contains(blocked, false) || host.contains(blocked, false)) return true
            }

            if (request.isForMainFrame == true) {
                val currentPageUrl = view?.url ?: ""
                // When either the current page URL or the target host is empty, the branch below
                // allows the navigation.
                val currentHost =
                    if (currentPageUrl.isNotEmpty()) Uri.parse(currentPageUrl).host?.lowercase(Locale.ROOT)
                        .orEmpty() else ""
                // Leaving the current site is blocked unless the target looks like media
                return if (currentHost.isNotEmpty() && host.isNotEmpty()) {
                    val sameDomain =
                        host.contains(currentHost, false) || currentHost.contains(host, false)
                    if (!sameDomain) {
                        val isVideoUrl =
                            lower.contains(".m3u8", false) || lower.contains(".mp4", false) ||
                                lower.contains("embed", false) || lower.contains("player", false) ||
                                lower.contains("pelixplay", false) || lower.contains("stream", false) ||
                                lower.contains("video", false) || lower.contains("cdn", false)
                        // Returning true cancels the load, so a URL on another site that contains,
                        // say, "cdn" is still allowed.
                        !isVideoUrl
                    } else false
                } else false
            }
            return false
        } catch (_: Exception) {
            return false
        }
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        try {
            val reqUrl = request?.url ?: return null
            val urlStr = reqUrl.toString().lowercase(Locale.ROOT)
            val host = reqUrl.host?.lowercase(Locale.ROOT).orEmpty()

            val isImportant =
                urlStr.contains(".m3u8", false) || urlStr.contains(".mp4", false) ||
                    urlStr.contains("/api/", false) || urlStr.contains("stream", false) ||
                    urlStr.contains("hls", false) || urlStr.contains("embed", false) ||
                    urlStr.contains("player", false) || urlStr.contains("pelixplay", false) ||
                    urlStr.contains("master", false) || urlStr.contains("blob:", false) ||
                    urlStr.contains("playlist", false) || urlStr.contains("video", false)

            // This runs before the block list, so a blocked host whose URL contains "video" still
            // loads.
            if (isImportant) return super.shouldInterceptRequest(view, request)

            // Blocked hosts get an empty response
            for (blocked in activity.blockedHosts) {
                // An empty text/plain body is served in place of the real fetch, so the request
                // appears to succeed with no content.
                if (host.contains(blocked, false) || urlStr.contains(blocked, false)
                ) return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
            }
        } catch (_: Exception) {
        }
        // The default returns null, which lets the WebView load the resource normally.
        return super.shouldInterceptRequest(view, request)
    }
}
