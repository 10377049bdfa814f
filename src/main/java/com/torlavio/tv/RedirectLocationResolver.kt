package com.torlavio.tv

import com.torlavio.tv.Utils.HttpClientProvider
import okhttp3.Request

/**
 * Asks [location] for the current stream address: the Location it redirects to, or else a URL
 * given as its body; null when there is none. Blocking, so callers run it on the IO dispatcher.
 */
fun RedirectLocationResolver(location: String): String? = try {
    // Redirects are not followed, so the first answer's Location header can be read.
    val client = HttpClientProvider.mainClient.newBuilder().followRedirects(false).followSslRedirects(false).build()
    client.newCall(Request.Builder().url(location).build()).execute().use { response ->
        response.header("Location") ?: response.body?.string()?.trim()?.takeIf { it.startsWith("http") }
    }
} catch (e: Exception) {
    // Any failure, network or malformed URL, gives null, the same as no address.
    null
}
