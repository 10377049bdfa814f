package com.torlavio.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Looks up a fresh URL from [location] on the IO dispatcher, rewrites [videoUrl]
 * with it when one is found, and starts playback on [activity].
 */
suspend fun resolvePlaybackCoroutine(
    activity: PlayerActivity,
    location: String,
    videoUrl: String,
    drmLicense: String,
    drmScheme: String,
    title: String,
    rawHeaders: String
) {
    // The lookup runs on the IO dispatcher; the rest of the function continues in the caller's
    // context.
    val freshUrl = withContext(Dispatchers.IO) {
        RedirectLocationResolver(location)
    }
    // A null or empty result leaves the original URL in use, so playback still starts.
    val urlFinal = if (!freshUrl.isNullOrEmpty()) {
        activity.rewriteTokenUrl(freshUrl, videoUrl)
    } else {
        videoUrl
    }
    activity.playUrl(urlFinal, drmLicense, drmScheme, title, rawHeaders)
}
