package com.torlavio.tv.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONArray;

public final class SecurityGuard {
    public static final String allowedSignature = SecureEndpoints.decode("");
    public static final String debugSignature = SecureEndpoints.decode("");
    public static SecurityGuard instance;
    public final Context context;

    public SecurityGuard(Context context) {
        this.context = context;
    }

    public static void checkPackageCloned() {
        SecurityGuard securityGuard = instance;
        if (securityGuard != null) {
            Context context = securityGuard.context;
            if (!verifySignature(context)) {
                try {
                    com.bumptech.glide.f_2.y(context, "VIOLACION_PAQUETE_CLONADO");
                } catch (Throwable error) {
                }
            }
        }
    }

    public static void init(Activity activity) {
        if (instance == null) {
            instance = new SecurityGuard(activity.getApplicationContext());
        }
    }

    public static boolean isSignatureAllowed(Context context, String str) {
        if (str != null && !str.isEmpty()) {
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
                    JSONArray jSONArray = new JSONArray(string);
                    for (int i = 0; i < jSONArray.length(); i++) {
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
                            byte[] digest = messageDigest.digest(signatureArr[0].toByteArray());
                            StringBuilder sb = new StringBuilder();
                            for (byte b : digest) {
                                sb.append(String.format(Locale.ROOT, "", Byte.valueOf(b)));
                            }
                            String fingerprint = sb.toString();
                            if (isSignatureAllowed(context, fingerprint)) {
                                return true;
                            }
                            com.bumptech.glide.f_2.y(context, "VIOLACION_FIRMA_NO_AUTORIZADA: " + fingerprint);
                            return true;
                        }
                    }
                    return true;
                }
            }
            return false;
        } catch (Throwable error) {
        }
        return true;
    }
}
