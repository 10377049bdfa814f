/*
 * Holds process-wide OkHttp clients and endpoint strings, each built or decoded on first access
 * and then reused for the life of the process. The three clients differ in DNS, proxy, TLS and
 * timeout settings. animePosterClient and animeClient resolve names through AntiBlockDns.
 * mainClient uses system DNS with three-second timeouts, and falls back to a default-TLS builder
 * if its custom TLS setup throws.
 */
package com.torlavio.tv.Utils

import com.torlavio.tv.ConfigurableHostnameVerifier
import okhttp3.Dns
import okhttp3.OkHttpClient
import java.net.Proxy
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

object HttpClientProvider {

    /**
     * Seconds, used for both the connect and read timeouts of mainClient only.
     */
    private const val DEFAULT_TIMEOUT = 3L

    /**
     * Each value below is produced by SecureEndpoints on its first read. Kotlin's default lazy
     * mode is synchronized, so concurrent first reads decode only once.
     */
    val dataVersionUrlStr     by lazy { SecureEndpoints.decodeValidarUsuarioUrl() }
    val defaultApiToken       by lazy { SecureEndpoints.decodeDefaultApiToken() }
    val prefUser              by lazy { SecureEndpoints.decodePrefUser() }
    val sesionesActivasUrl    by lazy { SecureEndpoints.decodeSesionesActivasUrl() }
    val eliminarDispositivoUrl by lazy { SecureEndpoints.decodeEliminarDispositivoUrl() }
    val eliminarDeviceUrl     by lazy { SecureEndpoints.decodeEliminarDeviceUrl() }
    val verificarDeviceUrl    by lazy { SecureEndpoints.decodeVerificarDeviceUrl() }
    val fechaUrl              by lazy { SecureEndpoints.decodeFechaUrl() }
    val securityLogUrl        by lazy { SecureEndpoints.decodeSecurityLogUrl() }
    val epgUrl                by lazy { SecureEndpoints.decodeEpgUrl() }
    val secureJsonUrl         by lazy { SecureEndpoints.decodeSecureJsonUrl() }

    /**
     * Uses AntiBlockDns but keeps OkHttp's default proxy selection, TLS socket factory and
     * hostname verifier, unlike animeClient.
     */
    val animePosterClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .dns(AntiBlockDns)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    val mainClient: OkHttpClient by lazy {
        // An exception from SSLContext setup, the trust manager cast or the builder lands in the
        // catch below, so a failed TLS setup still yields a usable client.
        try {
            val managers = arrayOf<TrustManager>(PlatformTrustManager(0))
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, managers, SecureRandom())

            OkHttpClient.Builder()
                .dns(Dns.SYSTEM)
                .proxy(Proxy.NO_PROXY)
                .sslSocketFactory(sslContext.socketFactory, managers[0] as X509TrustManager)
                .hostnameVerifier(ConfigurableHostnameVerifier(1))
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        } catch (e: Exception) {
            // Fall back to a client with the default TLS setup
            OkHttpClient.Builder()
                .dns(Dns.SYSTEM)
                .proxy(Proxy.NO_PROXY)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        }
    }

    val animeClient: OkHttpClient by lazy {
        val base = OkHttpClient.Builder()
            .dns(AntiBlockDns)
            .proxy(Proxy.NO_PROXY)
            .hostnameVerifier(AnimeListLoader.hostnameVerifier)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)

        // sslContext is nullable. When it is null, the builder keeps OkHttp's default socket
        // factory but still uses the custom hostname verifier. Otherwise its value is passed as
        // the socket factory, paired with the first platformTrust entry cast to X509TrustManager.
        AnimeListLoader.sslContext?.let { factory ->
            base.sslSocketFactory(factory, AnimeListLoader.platformTrust[0] as X509TrustManager)
        }

        base.build()
    }
}
