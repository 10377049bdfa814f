/*
 * Finishes cookie-protected playback. Given a cookie string and the final URL, it merges an
 * xauthorization token and a Cookie header into the raw headers and hands everything to playUrl;
 * both mode branches run identical steps.
 */
package com.torlavio.tv

class CookieStreamCallback(private val authToken: String, private val activity: PlayerActivity, private val rawHeaders: String, private val drmLicense: String, private val drmScheme: String, private val title: String, private val mode: Int) : (Any, Any) -> Any {
    override fun invoke(p1: Any, p2: Any): Any {
        return when(mode) {
            0 -> {
                val cookieResult = p1 as String
                val finalUrl = p2 as String
                // Both arguments must be Strings or the casts throw; the merged result goes to
                // playUrl as its header argument.
                val customHeaders = PlayerActivity.mergeHeaders(rawHeaders, mapOf("xauthorization" to authToken, "Cookie" to cookieResult))
                activity.playUrl(finalUrl, drmLicense, drmScheme, title, customHeaders)
                Unit
            }
            else -> {
                val cookieResult = p1 as String
                val finalUrl = p2 as String
                val customHeaders = PlayerActivity.mergeHeaders(rawHeaders, mapOf("xauthorization" to authToken, "Cookie" to cookieResult))
                activity.playUrl(finalUrl, drmLicense, drmScheme, title, customHeaders)
                Unit
            }
        }
    }
}
