/*
 * Checks at runtime that the installed app has a fixed package name and an approved signing
 * certificate, and reports mismatches to a remote security log. init stores a singleton holding
 * the application context, and checkPackageCloned runs verifySignature with it, reporting a cloned
 * package when that returns false. verifySignature hashes the first signer certificate with
 * SHA-256, compares it through isSignatureAllowed against two built-in fingerprints and a cached
 * remote list, and reports an unknown fingerprint itself. Each report is a form POST on its own
 * new thread, and every failure there is ignored.
 */
package com.torlavio.tv.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;

public final class SecurityGuard {
    /**
     * Built-in fingerprints, compared case-insensitively against the colon-free fingerprint.
     */
    public static final String allowedSignature = SecureEndpoints.decode("");
    public static final String debugSignature = SecureEndpoints.decode("");
    /**
     * Set by init; until then checkPackageCloned does nothing.
     */
    public static SecurityGuard instance;
    /**
     * One OkHttp client is shared by all reports, so they reuse its connection pool.
     */
    private static final OkHttpClient reportClient = new OkHttpClient();
    public final Context context;

    public SecurityGuard(Context context) {
        this.context = context;
    }

    /**
     * Skips the check entirely if init has not run; errors while reporting are ignored.
     */
    public static void checkPackageCloned() {
        SecurityGuard securityGuard = instance;
        if (securityGuard != null) {
            Context context = securityGuard.context;
            if (!verifySignature(context)) {
                try {
                    reportViolation(context, "VIOLACION_PAQUETE_CLONADO");
                } catch (Throwable error) {
                }
            }
        }
    }

    /**
     * Sends a violation to the security log (URL_SECURITY_LOG) on a background thread, with the
     * package, the Android ID and the device model. A failed report is dropped.
     */
    public static void reportViolation(Context context, String message) {
        // The Android ID is read on the calling thread, so the lambda captures a fixed value; a
        // null ID is sent as an empty field.
        String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // Each call starts its own thread so the blocking execute stays off the caller's thread;
        // closing the response frees the connection.
        new Thread(() -> {
            try {
                FormBody body = new FormBody.Builder()
                        .add("mensaje", message)
                        .add("paquete", context.getPackageName())
                        .add("id", androidId == null ? "" : androidId)
                        .add("modelo", Build.MANUFACTURER + " " + Build.MODEL)
                        .build();
                Request request = new Request.Builder().url(SecureEndpoints.getURL_SECURITY_LOG()).post(body).build();
                reportClient.newCall(request).execute().close();
            } catch (Exception error) {
            }
        }).start();
    }

    public static void init(Activity activity) {
        // Only the first call creates the instance; later calls keep it, and there is no locking
        // around this check.
        if (instance == null) {
            instance = new SecurityGuard(activity.getApplicationContext());
        }
    }

    /**
     * Returns false for null or empty input; otherwise true on the first match, checking the
     * built-in values before the cache.
     */
    public static boolean isSignatureAllowed(Context context, String str) {
        if (str != null && !str.isEmpty()) {
            // Normalising example: "ab:cd:01 " becomes "ABCD01".
            String normalized = str.replace(":", "").trim().toUpperCase(Locale.ROOT);
            if (allowedSignature.equalsIgnoreCase(normalized)) {
                return true;
            }
            if (debugSignature.equalsIgnoreCase(normalized)) {
                return true;
            }
            try {
                // Signatures allowed remotely, cached in preferences as a JSON array
                String string = context.getSharedPreferences("security_remote_cache", 0).getString("cached_allowed_signatures", null);
                if (string != null) {
                    // A malformed cached value throws here and is ignored, so the result falls to
                    // false.
                    JSONArray jSONArray = new JSONArray(string);
                    for (int i = 0; i < jSONArray.length(); i++) {
                        // Cached entries are normalised the same way; a non-string entry is read
                        // through optString.
                        if (jSONArray.optString(i, "").replace(":", "").trim().toUpperCase(Locale.ROOT).equalsIgnoreCase(normalized)) {
                            return true;
                        }
                    }
                }
            } catch (Throwable error) {
            }
        }
        return false;
    }

    public static boolean verifySignature(Context context) {
        try {
            if (context != null) {
                String packageName = context.getPackageName();
                // Any other package name counts as a cloned app
                if ("".equalsIgnoreCase(packageName)) {
                    PackageManager packageManager = context.getPackageManager();
                    Signature[] signatureArr = null;
                    try {
                        // On API 28 and above, current signers are read from SigningInfo, with the
                        // signing history as a fallback when that is empty; errors leave the array
                        // null.
                        if (Build.VERSION.SDK_INT >= 28) {
                            // PackageManager.GET_SIGNING_CERTIFICATES
                            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 134217728);
                            if (packageInfo != null && packageInfo.signingInfo != null) {
                                signatureArr = packageInfo.signingInfo.getApkContentsSigners();
                                if (signatureArr == null || signatureArr.length == 0) {
                                    signatureArr = packageInfo.signingInfo.getSigningCertificateHistory();
                                }
                            }
                        }
                    } catch (Throwable error) {
                    }
                    // Older devices, or an empty result above, fall back to the deprecated
                    // signatures field.
                    if (signatureArr == null || signatureArr.length == 0) {
                        // PackageManager.GET_SIGNATURES
                        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 64);
                        if (packageInfo != null) {
                            signatureArr = packageInfo.signatures;
                        }
                    }
                    if (signatureArr != null && signatureArr.length != 0) {
                        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                        if (signatureArr.length > 0) {
                            // Only the first certificate is hashed; each digest byte is formatted
                            // and appended to build the fingerprint string.
                            byte[] digest = messageDigest.digest(signatureArr[0].toByteArray());
                            StringBuilder sb = new StringBuilder();
                            for (byte b : digest) {
                                sb.append(String.format(Locale.ROOT, "", Byte.valueOf(b)));
                            }
                            String fingerprint = sb.toString();
                            if (isSignatureAllowed(context, fingerprint)) {
                                return true;
                            }
                            // An unknown fingerprint is reported here, and the method returns
                            // true, so checkPackageCloned does not send a second report.
                            reportViolation(context, "VIOLACION_FIRMA_NO_AUTORIZADA: " + fingerprint);
                            return true;
                        }
                    }
                    // When no signatures can be read, the method returns true.
                    return true;
                }
            }
            // False results only from a null context or a non-matching package name, and
            // checkPackageCloned reports that as a cloned package.
            return false;
        } catch (Throwable error) {
        }
        // Any throwable, such as NameNotFoundException from the GET_SIGNATURES lookup, ends here
        // with true.
        return true;
    }
}
