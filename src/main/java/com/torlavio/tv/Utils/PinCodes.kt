package com.torlavio.tv.Utils

import android.content.Context

/**
 * The codes that open protected items are the "pin_code" and "pin_code_2" settings of
 * user_preferences, so each install can set its own. Unset, they are the gate's built-in codes.
 */
object PinCodes {
    /**
     * The built-in code is returned both when the setting is unset and if getString yields null.
     */
    @JvmStatic
    fun primary(context: Context): String = prefs(context).getString("pin_code", "2323") ?: "2323"

    /** True for the primary code or the second one. */
    @JvmStatic
    fun accepts(context: Context, code: String): Boolean =
        code == primary(context) || code == prefs(context).getString("pin_code_2", "6969")

    /**
     * MODE_PRIVATE keeps the preferences file to this app.
     */
    private fun prefs(context: Context) = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
}
