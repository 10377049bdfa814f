/*
 * Plays a resolved stream with extra headers. Given a URL and a header map, it merges the map into
 * rawHeaders and calls playUrl. When the URL is empty, it hides the loading view and shows a
 * not-available toast. Both mode branches run the same steps.
 */
package com.torlavio.tv

import android.view.View

class StreamHeadersCallback(private val activity: PlayerActivity, private val rawHeaders: String, private val drmLicense: String, private val drmScheme: String, private val title: String, private val mode: Int) : (Any, Any) -> Any {
    override fun invoke(p1: Any, p2: Any): Any {
        return when(mode) {
            0 -> {
                val streamUrl = p1 as String
                @Suppress("UNCHECKED_CAST")
                val headersMap = p2 as Map<String, String>
                if (streamUrl.isNotEmpty()) {
                    val customHeaders = PlayerActivity.mergeHeaders(rawHeaders, headersMap)
                    activity.playUrl(streamUrl, drmLicense, drmScheme, title, customHeaders)
                } else { activity.loadingView?.visibility = View.GONE; activity.showToast("Canal no disponible") }
                Unit
            }
            else -> {
                val streamUrl = p1 as String
                @Suppress("UNCHECKED_CAST")
                val headersMap = p2 as Map<String, String>
                if (streamUrl.isNotEmpty()) {
                    val customHeaders = PlayerActivity.mergeHeaders(rawHeaders, headersMap)
                    activity.playUrl(streamUrl, drmLicense, drmScheme, title, customHeaders)
                } else { activity.loadingView?.visibility = View.GONE; activity.showToast("Canal no disponible") }
                Unit
            }
        }
    }
}
