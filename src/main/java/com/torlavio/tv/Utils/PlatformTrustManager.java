/*
 * X509TrustManager that hands every client check, server check and issuer query to the platform's
 * default trust manager. That manager is looked up once in the constructor from a
 * TrustManagerFactory using the default algorithm. Certificate failures are rethrown unchanged
 * even though the overriding methods declare no checked exceptions.
 */
package com.torlavio.tv.Utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PlatformTrustManager implements X509TrustManager {
    public final int mode;
    private final X509TrustManager platform;

    /**
     * Construction throws IllegalStateException if the factory fails or offers no X509 trust
     * manager.
     */
    public PlatformTrustManager(int mode) {
        this.mode = mode;
        platform = platformTrustManager();
    }

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted CA store.
            factory.init((KeyStore) null);
            // The first X509TrustManager in the returned array is used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable t) throws T {
        throw (T) t;
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkClientTrusted(X509Certificate[] x509Certificate, String authType) {
        try {
            platform.checkClientTrusted(x509Certificate, authType);
        } catch (CertificateException e) {
            PlatformTrustManager.<RuntimeException>rethrow(e);
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkServerTrusted(X509Certificate[] x509Certificate, String authType) {
        try {
            platform.checkServerTrusted(x509Certificate, authType);
        } catch (CertificateException e) {
            PlatformTrustManager.<RuntimeException>rethrow(e);
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final X509Certificate[] getAcceptedIssuers() {
        // Both branches return the platform's accepted issuers, so mode does not change the
        // result.
        switch (mode) {
            case 0:
                return platform.getAcceptedIssuers();
            default:
                return platform.getAcceptedIssuers();
        }
    }
}
