/*
 * Decides how to play after a direct-stream lookup. Given a URL and a header map, it plays
 * natively with the merged headers when the URL is non-empty. Otherwise it opens WebPlayerActivity
 * on the original stream URL and closes the current player. The two mode branches run identical
 * steps.
 */
package com.torlavio.tv

import android.content.Intent

class StreamFallbackCallback(private val activity: PlayerActivity, private val rawHeaders: String, private val drmLicense: String, private val drmScheme: String, private val title: String, private val streamUrl: String, private val isSeries: Boolean, private val mode: Int) : (Any, Any) -> Any {
    override fun invoke(p1: Any, p2: Any): Any {
        return when(mode) {
            0 -> {
                val directStreamUrl = p1 as String
                @Suppress("UNCHECKED_CAST")
                val headersMap = p2 as Map<String, String>
                if (directStreamUrl.isNotEmpty()) {
                    val customHeaders = PlayerActivity.mergeHeaders(rawHeaders, headersMap)
                    activity.playUrl(directStreamUrl, drmLicense, drmScheme, title, customHeaders)
                } else {
                    // The web player gets the original URL, title, current list index and series
                    // flag under the keys url, titulo, position and esSerie.
                    val webIntent = Intent(activity, WebPlayerActivity::class.java).apply { putExtra("url", streamUrl); putExtra("titulo", title); putExtra("position", activity.currentIndex); putExtra("esSerie", isSeries) }
                    // finish() removes this player from the back stack, so going back does not
                    // return to the native player that had no stream.
                    activity.startActivity(webIntent); activity.finish()
                }
                Unit
            }
            else -> {
                val directStreamUrl = p1 as String
                @Suppress("UNCHECKED_CAST")
                val headersMap = p2 as Map<String, String>
                if (directStreamUrl.isNotEmpty()) {
                    val customHeaders = PlayerActivity.mergeHeaders(rawHeaders, headersMap)
                    activity.playUrl(directStreamUrl, drmLicense, drmScheme, title, customHeaders)
                } else {
                    val webIntent = Intent(activity, WebPlayerActivity::class.java).apply { putExtra("url", streamUrl); putExtra("titulo", title); putExtra("position", activity.currentIndex); putExtra("esSerie", isSeries) }
                    activity.startActivity(webIntent); activity.finish()
                }
                Unit
            }
        }
    }
}
