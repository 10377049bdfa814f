/*
 * Loads a list of categories from an HTTP(S) URL, answering first from a cached copy when one
 * exists and then refreshing from the network. loadList checks the URL and maps it to a cache file
 * named by its MD5 hex digest. When a non-empty cache exists and no refresh is forced, it parses
 * that file on a four-thread pool and posts the result to the main thread, then calls
 * fetchFromNetwork. fetchFromNetwork merges concurrent requests for one URL through
 * ongoingDownloads and sends a Volley GET over one shared queue. It parses the body on the pool,
 * rewrites the cache and posts results back on the main looper.
 */
package com.torlavio.tv.Utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.torlavio.tv.Category
import com.torlavio.tv.ConfigurableHostnameVerifier
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

object ListLoaderUtils {

    private const val TAG = "ListLoaderUtils"

    // Volley RequestQueue singleton
    private var volleyQueue: RequestQueue? = null

    /**
     * Results and errors from the pool and from Volley are posted here so they run on the main
     * thread; the invalid-URL error in loadList is instead called directly on the caller's thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Shared by cache reads, response parsing and clearCache; the cache read and the fetch that
     * follows it run in order on one worker.
     */
    private val executor = Executors.newFixedThreadPool(4)

    // --- SSL ---
    // Certificados y nombres de host se comprueban como lo hace la plataforma.
    private val platformTrust = arrayOf<TrustManager>(PlatformTrustManager(0))

    /**
     * Built once when the object initialises; if the TLS context cannot be created this is null
     * and connections keep their default socket factory.
     */
    private val platformSocketFactory: SSLSocketFactory? = try {
        val sc = SSLContext.getInstance("TLS")
        sc.init(null, platformTrust, SecureRandom())
        sc.socketFactory
    } catch (e: Exception) {
        null
    }

    private val platformHostnameVerifier: HostnameVerifier = ConfigurableHostnameVerifier(0)

    // HurlStack personalizado para que todas las conexiones salgan con ese SSL y seguimiento de redirecciones
    private class PlatformHurlStack : HurlStack(null, platformSocketFactory) {
        // HTTPS connections get the shared hostname verifier and, when it exists, the shared
        // socket factory; redirect following is switched on for every connection.
        override fun createConnection(url: URL): HttpURLConnection {
            val conn = super.createConnection(url)
            if (conn is HttpsURLConnection) {
                conn.hostnameVerifier = platformHostnameVerifier
                platformSocketFactory?.let { conn.sslSocketFactory = it }
            }
            conn.instanceFollowRedirects = true
            return conn
        }
    }

    /**
     * Synchronized so concurrent first calls create only one queue; the application context keeps
     * the queue from holding the caller's context.
     */
    @Synchronized
    private fun getRequestQueue(context: Context): RequestQueue {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(context.applicationContext, PlatformHurlStack())
        }
        return volleyQueue!!
    }

    // Control para evitar múltiples descargas simultáneas de la misma URL; quien pide una URL que
    // ya se descarga espera ese resultado
    private val ongoingDownloads = ConcurrentHashMap<String, MutableList<Pair<(List<Category>) -> Unit, (String) -> Unit>>>()

    /**
     * Carga una lista desde una URL usando Volley, acelerado por caché.
     */
    @JvmStatic
    fun loadList(
        context: Context,
        url: String,
        forceRefresh: Boolean = false,
        onSuccess: (List<Category>) -> Unit,
        onError: (String) -> Unit
    ) {
        val cleanUrl = url.trim()
        if (cleanUrl.isBlank() || !cleanUrl.startsWith("http", ignoreCase = true)) {
            Log.e(TAG, "URL inválida recibida en loadList: '$url'")
            onError("URL inválida")
            return
        }

        val cacheDir = File(context.cacheDir, "lists_cache")
        if (!cacheDir.exists()) cacheDir.mkdirs()

        // The name is the 32-character hex MD5 of the URL, or its hashCode in decimal if MD5 is
        // unavailable.
        val cacheFileName = hashUrl(cleanUrl) + ".json"
        val cacheFile = File(cacheDir, cacheFileName)

        // Set on the worker before fetchFromNetwork is called there, so the fetch knows whether
        // later errors must be hidden from the caller.
        var hasDeliveredCache = false

        // 1. Cargar desde caché inmediatamente si existe y no se fuerza refresco
        if (!forceRefresh && cacheFile.exists() && cacheFile.length() > 0) {
            // The cached list is posted before the network request is even queued, so the caller
            // sees it before any network result.
            executor.execute {
                try {
                    val cachedCategories = ProtobufListParser.parse(cacheFile)
                    // An empty parse counts as a bad cache file; it is deleted and the caller
                    // still gets the network result or error.
                    if (cachedCategories.isNotEmpty()) {
                        hasDeliveredCache = true
                        mainHandler.post { onSuccess(cachedCategories) }
                    } else {
                        // Archivo corrupto o vacío
                        cacheFile.delete()
                    }
                } catch (e: Throwable) {
                    Log.e(TAG, "Error leyendo caché existente: ${e.message}")
                    cacheFile.delete()
                }

                // 2. Refrescar siempre desde la red
                fetchFromNetwork(context, cleanUrl, cacheFile, hasDeliveredCache, onSuccess, onError)
            }
        } else {
            // Sin caché local o refresco forzado: bajamos en primer plano
            fetchFromNetwork(context, cleanUrl, cacheFile, false, onSuccess, onError)
        }
    }

    /**
     * For callers that cannot use the default argument; it never forces a refresh.
     */
    @JvmStatic
    fun loadList(context: Context, url: String, onSuccess: (List<Category>) -> Unit, onError: (String) -> Unit) {
        loadList(context, url, false, onSuccess, onError)
    }

    /**
     * The first caller for a URL owns the download and sends the request; callers arriving while
     * it is in flight only add their callbacks and get the same list or message.
     */
    private fun fetchFromNetwork(
        context: Context,
        url: String,
        cacheFile: File,
        hasDeliveredCache: Boolean,
        onSuccess: (List<Category>) -> Unit,
        onError: (String) -> Unit
    ) {
        // Evitar procesar la misma URL múltiples veces al mismo tiempo
        val waiting = CopyOnWriteArrayList<Pair<(List<Category>) -> Unit, (String) -> Unit>>()
        // putIfAbsent returns the owner's list when a download is already running; the new
        // callbacks join it and no second request is sent.
        ongoingDownloads.putIfAbsent(url, waiting)?.let {
            Log.d(TAG, "Descarga ya en curso para URL: $url")
            it.add(onSuccess to onError)
            return
        }
        // The owner is answered first, then each joined caller in the order it joined.
        val deliver: (List<Category>) -> Unit = { list -> onSuccess(list); waiting.forEach { it.first(list) } }
        val fail: (String) -> Unit = { message -> onError(message); waiting.forEach { it.second(message) } }

        val responseListener = Response.Listener<String> { response ->
            ongoingDownloads.remove(url)
            // A null or blank body leaves the cache untouched and, if a cached list was already
            // delivered, reports nothing.
            if (response.isNullOrBlank()) {
                if (!hasDeliveredCache) mainHandler.post { fail("Respuesta vacía del servidor") }
                return@Listener
            }

            // Parseo en hilo de fondo para evitar bloqueos
            executor.execute {
                try {
                    // Intentar parsear el JSON descargado
                    val categories = ProtobufListParser.parseJson(response)

                    // Only a non-empty parse replaces the cache file, so a bad response never
                    // wipes a good cached copy; a failed write is logged and the list is still
                    // delivered.
                    if (categories.isNotEmpty()) {
                        // Éxito: guardar en caché
                        try {
                            cacheFile.writeText(response)
                        } catch (e: Exception) {
                            Log.e(TAG, "Error guardando caché: ${e.message}")
                        }

                        // Entregar resultado en hilo principal
                        mainHandler.post {
                            deliver(categories)
                        }
                    } else if (!hasDeliveredCache) {
                        // With a cached list already delivered, an unrecognised response is silent
                        // and that list stays the caller's last result.
                        mainHandler.post { fail("Formato de lista no reconocido") }
                    }
                } catch (e: Throwable) {
                    Log.e(TAG, "Error parseando respuesta: ${e.message}", e)
                    if (!hasDeliveredCache) {
                        mainHandler.post { fail(e.message ?: "Error al procesar la lista") }
                    }
                }
            }
        }

        // Clearing the entry here lets the next call retry; with a cache already delivered the
        // failure is only logged.
        val errorListener = Response.ErrorListener { error ->
            ongoingDownloads.remove(url)
            Log.e(TAG, "Error de red en Volley: ${error.message}", error)
            if (!hasDeliveredCache) {
                mainHandler.post { fail(error.message ?: "Error de conexión") }
            }
        }

        // StringRequest a través de Volley
        val request = object : StringRequest(Request.Method.GET, url, responseListener, errorListener) {
            // Every request sends this fixed browser-like User-Agent and accepts any content type.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/114.0.0.0 Mobile Safari/537.36"
                headers["Accept"] = "*/*"
                return headers
            }
        }

        // Configurar tiempo de espera: 35 segundos por intento, 2 reintentos automáticos
        request.retryPolicy = DefaultRetryPolicy(35000, 2, 1.0f)

        // Adding to the queue can throw; the entry is removed so later calls for this URL are not
        // left joined to a download that never started.
        try {
            getRequestQueue(context).add(request)
        } catch (e: Exception) {
            ongoingDownloads.remove(url)
            Log.e(TAG, "Error agregando petición a Volley: ${e.message}", e)
            if (!hasDeliveredCache) {
                mainHandler.post { fail(e.message ?: "Error al iniciar descarga") }
            }
        }
    }

    private fun hashUrl(url: String): String {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            val result = digest.digest(url.toByteArray())
            result.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            url.hashCode().toString()
        }
    }

    @JvmStatic
    fun clearCache(context: Context) {
        // Deletion runs later on the pool, so a cache read already queued may still see the old
        // files.
        executor.execute {
            try {
                val cacheDir = File(context.cacheDir, "lists_cache")
                if (cacheDir.exists()) {
                    cacheDir.listFiles()?.forEach { it.delete() }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error al limpiar caché de listas: ${e.message}")
            }
        }
    }
}
