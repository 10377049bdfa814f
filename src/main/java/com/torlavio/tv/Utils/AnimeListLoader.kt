/*
 * Loads category lists from URLs, backed by a per-URL JSON cache file under the app's cache
 * directory. load validates the URL and derives the cache file. When a non-empty cached copy
 * exists and no refresh is forced, it reads that copy on the shared thread pool through
 * CacheReadTask. Otherwise it starts a download. startDownload registers the URL in inFlightUrls
 * so concurrent callers join the running request instead of issuing another. The response is
 * handled by ListResponseCallback, which receives callbacks that notify the original caller and
 * then every caller that joined.
 */
package com.torlavio.tv.Utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.torlavio.tv.Category
import com.torlavio.tv.ConfigurableHostnameVerifier
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import okhttp3.OkHttpClient
import okhttp3.Request

object AnimeListLoader {

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    val ioExecutor: ExecutorService = Executors.newFixedThreadPool(4)

    @JvmField
    val platformTrust = arrayOf<TrustManager>(PlatformTrustManager(1))

    @JvmField
    val sslContext: SSLSocketFactory? = try {
        val context = SSLContext.getInstance("TLS")
        context.init(null, null, SecureRandom())
        context.socketFactory
    } catch (e: Exception) {
        null
    }

    @JvmField
    val clientHolder: Lazy<OkHttpClient> = lazy {
        OkHttpClient.Builder()
            .build()
    }

    // URLs whose download is currently running, with the callers that asked for them meanwhile
    @JvmField
    val inFlightUrls = ConcurrentHashMap<String, MutableList<Pair<(List<Category>) -> Unit, (String) -> Unit>>>()

    @JvmField
    val hostnameVerifier = ConfigurableHostnameVerifier(2)

    fun load(
        context: Context, 
        rawUrl: String, 
        forceNetworkRefresh: Boolean, 
        onSuccess: (List<Category>) -> Unit, 
        onError: (String) -> Unit
    ) {
        // Surrounding whitespace is removed first. Blank URLs or URLs not starting with "http"
        // (case-insensitive, so "https" also passes) are rejected at once through onError on the
        // calling thread.
        val url = rawUrl.trim()
        
        if (url.isBlank() || !url.startsWith("http", ignoreCase = true)) {
            Log.e("ListLoaderUtils", "URL inválida recibida en loadList: '$rawUrl'")
            onError("URL inválida") 
            return
        }

        val CACHE_FOLDER = "lists_cache"
        // The cache directory is created on demand, and the mkdirs result is not checked.
        val cacheDir = File(context.cacheDir, CACHE_FOLDER).apply { if (!exists()) mkdirs() }

        // cache file name is the MD5 of the URL, or its hash code if MD5 is unavailable
        val fileName = try {
            val md = MessageDigest.getInstance("MD5")
            // The 16 digest bytes become 32 lower-case hex characters, which name the cache file.
            md.digest(url.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            url.hashCode().toString()
        }
        val localFile = File(cacheDir, fileName + ".json")
        val cachedContent = AtomicBoolean()

        if (forceNetworkRefresh) {
            // A forced refresh drops the in-flight entry so a new download starts instead of
            // joining the old one, and it deletes the cached file while ignoring any deletion
            // error.
            inFlightUrls.remove(url)
            try { 
                if (localFile.exists()) localFile.delete() 
            } catch (_: Exception) {}
        }

        // An empty cache file is treated like a missing one and triggers a download.
        if (!forceNetworkRefresh && localFile.exists() && localFile.length() > 0) {
            val task = CacheReadTask(localFile, cachedContent, context, url, onSuccess, onError)
            ioExecutor.execute(task)
        } else {
            startDownload(
                onSuccess = onSuccess,
                onError = onError,
                targetFile = localFile,
                url = url,
                fallbackToCache = false,
                forceNetworkRefresh = forceNetworkRefresh
            )
        }
    }

    fun startDownload(
        onSuccess: (List<Category>) -> Unit,
        onError: (String) -> Unit,
        targetFile: File,
        url: String,
        fallbackToCache: Boolean,
        forceNetworkRefresh: Boolean
    ) {
        // putIfAbsent returns non-null while another download of the same URL runs; this call's
        // callbacks then wait for that download's result.
        val waiting = CopyOnWriteArrayList<Pair<(List<Category>) -> Unit, (String) -> Unit>>()
        // The callback pair is added to the list of the download already running and will be
        // called when that download finishes.
        inFlightUrls.putIfAbsent(url, waiting)?.let {
            Log.d("ListLoaderUtils", "Descarga ya en curso para URL: $url")
            it.add(onSuccess to onError)
            return
        }

        // Forced refreshes add a _nocache parameter with the current milliseconds to bypass
        // intermediate caches. The separator is "&" when the URL already has a query and "?"
        // otherwise.
        val finalUrl = if (forceNetworkRefresh) {
            val separator = if (url.contains("?")) "&" else "?"
            "$url${separator}_nocache=${System.currentTimeMillis()}"
        } else {
            url
        }

        val request = Request.Builder()
            .url(finalUrl)
            .header("User-Agent", "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/114.0.0.0 Mobile Safari/537.36")
            .header("Accept", "*/*")
            .header("Accept-Charset", "utf-8")
            .header("Cache-Control", "no-cache, no-store, must-revalidate")
            .header("Pragma", "no-cache")
            .header("Expires", "0")
            .build()
            
        // Each wrapped callback calls this caller first and then every joined caller in the order
        // it joined. CopyOnWriteArrayList iterates over a snapshot, so a caller added during that
        // loop is not called by it.
        clientHolder.value.newCall(request).enqueue(
            ListResponseCallback(
                { message -> onError(message); waiting.forEach { it.second(message) } },
                { list -> onSuccess(list); waiting.forEach { it.first(list) } },
                targetFile,
                url,
                fallbackToCache,
                forceNetworkRefresh
            )
        )
    }
}
