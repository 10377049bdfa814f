/*
 * Delegates every client check, server check and issuer query to the platform's default X509 trust
 * manager.
 */
package com.torlavio.tv

import java.security.KeyStore
import java.security.cert.X509Certificate

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

// Valida los certificados con el gestor de confianza por defecto de la plataforma, sea cual sea el modo
class PlatformTrustManager(val mode: Int) : X509TrustManager {
    
    /**
     * Built on first use: a null KeyStore makes the factory load the system's trusted CAs, and
     * first() throws if the factory returns no X509TrustManager.
     */
    private val defaultTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }
    
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        defaultTrustManager.checkClientTrusted(chain, authType)
    }
    
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        defaultTrustManager.checkServerTrusted(chain, authType)
    }
    
    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return defaultTrustManager.acceptedIssuers
    }
}
