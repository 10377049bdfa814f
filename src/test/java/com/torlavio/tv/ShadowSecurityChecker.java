package com.torlavio.tv;

import android.content.Context;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The integrity check fails on every screen, since the package name it compares with is hidden;
 * tests of what lies behind it pass it with this shadow.
 */
@Implements(SecurityChecker.class)
public class ShadowSecurityChecker {
    /**
     * Returning null lets the integrity check pass, so each test reaches the screen behind it.
     */
    @Implementation
    public static String findViolation(Context ctx) {
        return null;
    }
}
