package com.torlavio.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Looks up a fresh URL from [location] on the IO dispatcher, rewrites [videoURL2]
 * with it when one is found, and starts playback on [activity].
 */
suspend fun resolvePlaybackCoroutine(
    activity: PlayerActivity,
    location: String,
    videoURL2: String,
    channelName2: String,
    cookie2: String,
    agente2: String,
    referer2: String
) {
    // The lookup runs on the IO dispatcher; the rest of the function continues in the caller's
    // context.
    val freshUrl = withContext(Dispatchers.IO) {
        RedirectLocationResolver(location)
    }
    // A null or empty result leaves the original URL in use, so playback still starts.
    val urlFinal = if (!freshUrl.isNullOrEmpty()) {
        activity.rewriteTokenUrl(freshUrl, videoURL2)
    } else {
        videoURL2
    }
    activity.playUrl(urlFinal, channelName2, cookie2, agente2, referer2)
}
