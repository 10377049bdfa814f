package com.torlavio.tv

import android.content.Context
import android.content.SharedPreferences

/**
 * Wraps the "preferenciasUser" store, which holds account data, and the "preferenciasLogin" store,
 * which holds the login flag.
 */
class PrefsStore(context: Context) {
    val prefsUser: SharedPreferences = context.getSharedPreferences("preferenciasUser", Context.MODE_PRIVATE)
    val prefsLogin: SharedPreferences = context.getSharedPreferences("preferenciasLogin", Context.MODE_PRIVATE)

    fun getDeportesTv(): String {
        return prefsUser.getString("deportes_tv", "").orEmpty()
    }

    fun logout() {
        // commit() writes synchronously, so the cleared state is on disk before the caller opens
        // Login.
        prefsUser.edit().clear().commit()
        // Only the login flag is reset; other keys in the login store are kept.
        prefsLogin.edit().putString("isLogged", "0").commit()
    }

    fun getListaTv(): String {
        return prefsUser.getString("lista_tv", "").orEmpty()
    }

    fun getEmail(): String {
        return prefsUser.getString("Email", "").orEmpty()
    }

    fun getExpiracionCuenta(): String {
        return prefsUser.getString("expiracion_cuenta", "").orEmpty()
    }

    companion object {
        @Volatile
        private var instance: PrefsStore? = null

        fun getInstance(context: Context): PrefsStore {
            // Double-checked locking: the volatile field lets callers skip the lock after the
            // first creation.
            return instance ?: synchronized(this) {
                instance ?: PrefsStore(context).also { instance = it }
            }
        }
    }
}
