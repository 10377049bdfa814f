/*
 * Provides the app's server URLs, an API token and a preference name, each stored as text that
 * decode converts only when needed. Every value has a Kotlin Lazy delegate whose initializer calls
 * decode, and a getter reads it through getValue. The first getter call computes the value and
 * later calls return the cached string. The decodeX methods call the same initializers directly
 * and decode again on every call.
 */
package com.torlavio.tv.Utils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.Charsets;

public final class SecureEndpoints {
    /**
     * Single shared instance; the private constructor blocks other instances, and all members are
     * static.
     */
    public static final SecureEndpoints INSTANCE = new SecureEndpoints();
    /**
     * Key bytes XORed into decode's output, repeated by index.
     */
    private static final byte[] SEED = {};
    /**
     * LazyKt.lazy uses synchronized mode by default, so concurrent first calls still compute each
     * value only once.
     */
    private static final Lazy URL_SECURE_JSON$delegate = LazyKt.lazy(SecureEndpoints::URL_SECURE_JSON_delegate$lambda$8);
    private static final Lazy URL_VERIFICAR_DEVICE$delegate = LazyKt.lazy(SecureEndpoints::URL_VERIFICAR_DEVICE_delegate$lambda$4);
    private static final Lazy URL_ELIMINAR_DISPOSITIVO$delegate = LazyKt.lazy(SecureEndpoints::URL_ELIMINAR_DISPOSITIVO_delegate$lambda$2);
    private static final Lazy URL_SECURITY_LOG$delegate = LazyKt.lazy(SecureEndpoints::URL_SECURITY_LOG_delegate$lambda$6);
    private static final Lazy URL_ELIMINAR_DEVICE$delegate = LazyKt.lazy(SecureEndpoints::URL_ELIMINAR_DEVICE_delegate$lambda$3);
    private static final Lazy DEFAULT_API_TOKEN$delegate = LazyKt.lazy(SecureEndpoints::DEFAULT_API_TOKEN_delegate$lambda$9);
    private static final Lazy URL_EPG$delegate = LazyKt.lazy(SecureEndpoints::URL_EPG_delegate$lambda$7);
    private static final Lazy URL_SESIONES_ACTIVAS$delegate = LazyKt.lazy(SecureEndpoints::URL_SESIONES_ACTIVAS_delegate$lambda$1);
    private static final Lazy URL_FECHA$delegate = LazyKt.lazy(SecureEndpoints::URL_FECHA_delegate$lambda$5);
    private static final Lazy PREF_USER$delegate = LazyKt.lazy(SecureEndpoints::PREF_USER_delegate$lambda$10);
    private static final Lazy URL_VALIDAR_USUARIO$delegate = LazyKt.lazy(SecureEndpoints::URL_VALIDAR_USUARIO_delegate$lambda$0);

    private SecureEndpoints() {
    }

    /**
     * Lazy initializers: each runs once through its delegate, or on every call of its matching
     * decodeX method.
     */
    private static final String URL_SECURE_JSON_delegate$lambda$8() {
        return decode("");
    }

    private static final String URL_VERIFICAR_DEVICE_delegate$lambda$4() {
        return decode("");
    }

    private static final String URL_ELIMINAR_DISPOSITIVO_delegate$lambda$2() {
        return decode("");
    }

    private static final String URL_SECURITY_LOG_delegate$lambda$6() {
        return decode("");
    }

    private static final String URL_ELIMINAR_DEVICE_delegate$lambda$3() {
        return decode("");
    }

    private static final String URL_EPG_delegate$lambda$7() {
        return decode("");
    }

    private static final String URL_SESIONES_ACTIVAS_delegate$lambda$1() {
        return decode("");
    }

    private static final String URL_FECHA_delegate$lambda$5() {
        return decode("");
    }

    private static final String PREF_USER_delegate$lambda$10() {
        return decode("");
    }

    private static final String URL_VALIDAR_USUARIO_delegate$lambda$0() {
        return decode("");
    }

    private static final String DEFAULT_API_TOKEN_delegate$lambda$9() {
        return decode("");
    }

    /**
     * The getX$annotations methods are empty and only mark the matching properties.
     */
    public static void getDEFAULT_API_TOKEN$annotations() {
    }

    /**
     * Getters read the lazy delegate, so the first call pays for decoding and every later call
     * returns the cached string.
     */
    public static final String getDEFAULT_API_TOKEN() {
        return (String) DEFAULT_API_TOKEN$delegate.getValue();
    }

    public static void getPREF_USER$annotations() {
    }

    public static final String getPREF_USER() {
        return (String) PREF_USER$delegate.getValue();
    }

    public static void getURL_ELIMINAR_DEVICE$annotations() {
    }

    public static final String getURL_ELIMINAR_DEVICE() {
        return (String) URL_ELIMINAR_DEVICE$delegate.getValue();
    }

    public static void getURL_ELIMINAR_DISPOSITIVO$annotations() {
    }

    public static final String getURL_ELIMINAR_DISPOSITIVO() {
        return (String) URL_ELIMINAR_DISPOSITIVO$delegate.getValue();
    }

    public static void getURL_EPG$annotations() {
    }

    public static final String getURL_EPG() {
        return (String) URL_EPG$delegate.getValue();
    }

    public static void getURL_FECHA$annotations() {
    }

    public static final String getURL_FECHA() {
        return (String) URL_FECHA$delegate.getValue();
    }

    public static void getURL_SECURE_JSON$annotations() {
    }

    public static final String getURL_SECURE_JSON() {
        return (String) URL_SECURE_JSON$delegate.getValue();
    }

    public static void getURL_SECURITY_LOG$annotations() {
    }

    public static final String getURL_SECURITY_LOG() {
        return (String) URL_SECURITY_LOG$delegate.getValue();
    }

    public static void getURL_SESIONES_ACTIVAS$annotations() {
    }

    public static final String getURL_SESIONES_ACTIVAS() {
        return (String) URL_SESIONES_ACTIVAS$delegate.getValue();
    }

    public static void getURL_VALIDAR_USUARIO$annotations() {
    }

    public static final String getURL_VALIDAR_USUARIO() {
        return (String) URL_VALIDAR_USUARIO$delegate.getValue();
    }

    public static void getURL_VERIFICAR_DEVICE$annotations() {
    }

    public static final String getURL_VERIFICAR_DEVICE() {
        return (String) URL_VERIFICAR_DEVICE$delegate.getValue();
    }

    // Hex-decodes the input and XORs it with SEED
    public static final String decode(String endpoint) {
        // Null or empty input returns at once, without touching SEED.
        if (endpoint == null || endpoint.length() == 0) {
            return "";
        }
        try {
            int length = endpoint.length();
            // Every two input characters become one byte; an odd length makes charAt(i + 1) throw
            // on the last pair, which the catch turns into an empty result.
            byte[] encrypted = new byte[length / 2];
            for (int i = 0; i < length; i += 2) {
                // Character.digit returns -1 for a non-hex character, and that -1 is added in as
                // is; for example, "4f" gives (4 << 4) + 15 = 79.
                encrypted[i / 2] = (byte) ((Character.digit(endpoint.charAt(i), 16) << 4) + Character.digit(endpoint.charAt(i + 1), 16));
            }
            byte[] decoded = new byte[encrypted.length];
            for (int i = 0; i < decoded.length; i++) {
                // The key repeats cyclically: with a 3-byte SEED, output byte 4 is XORed with
                // SEED[1].
                decoded[i] = (byte) (encrypted[i] ^ SEED[i % SEED.length]);
            }
            // Malformed UTF-8 sequences become replacement characters rather than throwing.
            return new String(decoded, Charsets.UTF_8);
        } catch (Exception error) {
            return "";
        }
    }

    /**
     * The decodeX methods bypass the lazy cache; each returns the same text as the matching getter
     * but decodes it again.
     */
    public static String decodeDefaultApiToken() {
        return DEFAULT_API_TOKEN_delegate$lambda$9();
    }

    public static String decodeEliminarDeviceUrl() {
        return URL_ELIMINAR_DEVICE_delegate$lambda$3();
    }

    public static String decodeEliminarDispositivoUrl() {
        return URL_ELIMINAR_DISPOSITIVO_delegate$lambda$2();
    }

    public static String decodeEpgUrl() {
        return URL_EPG_delegate$lambda$7();
    }

    public static String decodeFechaUrl() {
        return URL_FECHA_delegate$lambda$5();
    }

    public static String decodePrefUser() {
        return PREF_USER_delegate$lambda$10();
    }

    public static String decodeSecureJsonUrl() {
        return URL_SECURE_JSON_delegate$lambda$8();
    }

    public static String decodeSecurityLogUrl() {
        return URL_SECURITY_LOG_delegate$lambda$6();
    }

    public static String decodeSesionesActivasUrl() {
        return URL_SESIONES_ACTIVAS_delegate$lambda$1();
    }

    public static String decodeValidarUsuarioUrl() {
        return URL_VALIDAR_USUARIO_delegate$lambda$0();
    }

    public static String decodeVerificarDeviceUrl() {
        return URL_VERIFICAR_DEVICE_delegate$lambda$4();
    }
}
