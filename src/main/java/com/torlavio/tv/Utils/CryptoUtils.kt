/*
 * Decrypts and encrypts Base64 text with AES. decryptWithApiKey builds a 16-byte key from a caller
 * string and uses ECB. decryptAES2 and encryptAES2 share a key and IV that are stored as Base64 in
 * PrefsStore's user prefs under "encrypted_IV" and "encrypted_IV2", so those entries must be saved
 * before either method can work. decryptAES2 passes plain http(s) links through unchanged and
 * tries two CBC padding names in turn. Each method catches its own exceptions and returns an empty
 * string on failure, so callers check for an empty result instead of catching.
 */
package com.torlavio.tv.Utils

import android.annotation.SuppressLint
import android.content.Context
import android.util.Base64
import com.torlavio.tv.PrefsStore
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CryptoUtils {

    @SuppressLint("GetInstance")
    @JvmStatic
    fun decryptWithApiKey(datoCifrado: String, api: String): String {
        return try {
            if (api.isEmpty()) return ""

            // The key is always 16 bytes (AES-128). A 10-byte api fills bytes 0–9 and leaves bytes
            // 10–15 as zero bytes, while a 20-byte api is cut to its first 16 bytes.
            val keyBytes = ByteArray(16)
            val apiBytes = api.toByteArray(Charsets.UTF_8)

            System.arraycopy(
                apiBytes, 0, keyBytes, 0,
                if (apiBytes.size > 16) 16 else apiBytes.size
            )

            val keySpec = SecretKeySpec(keyBytes, "AES")
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, keySpec)

            // Malformed Base64, a wrong key or bad padding all throw here or in doFinal, and the
            // catch then returns an empty string.
            val decodedBytes = Base64.decode(datoCifrado, Base64.DEFAULT)
            val decryptedBytes = cipher.doFinal(decodedBytes)

            String(decryptedBytes, Charsets.UTF_8)

        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
    @JvmStatic
    fun decryptAES2(
        context: Context,
        encryptedText: String
    ): String {

        // Limpiamos posibles espacios en blanco
        val cleanTarget = encryptedText.trim()

        // Si viene vacía devolvemos vacío; si ya es una URL plana, la devolvemos tal cual
        if (cleanTarget.isEmpty()) return ""
        if (cleanTarget.startsWith("http://", ignoreCase = true) || cleanTarget.startsWith("https://", ignoreCase = true)) {
            return cleanTarget
        }

        try {
            val prefs = PrefsStore.getInstance(context).prefsUser
            // Leemos la clave (IV) y el vector de inicialización (IV2) guardados en la sesión
            val ivBase64 = prefs.getString("encrypted_IV", "") ?: ""
            val ivPart2Base64 = prefs.getString("encrypted_IV2", "") ?: ""

            if (ivBase64.isEmpty() || ivPart2Base64.isEmpty()) {
                android.util.Log.e("CryptoUtils", "Claves IV/IV2 no disponibles en sesión para desencriptar")
                return ""
            }

            // The decoded key length selects AES-128, 192 or 256. Any other key length, or an IV
            // that is not 16 bytes, makes init throw; the code then falls through to the second
            // attempt, which fails the same way.
            val keyBytes = Base64.decode(ivBase64, Base64.DEFAULT)
            val ivBytes = Base64.decode(ivPart2Base64, Base64.DEFAULT)
            val keySpec = SecretKeySpec(keyBytes, "AES")
            val ivSpec = IvParameterSpec(ivBytes)

            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)

            val encryptedBytes = Base64.decode(cleanTarget, Base64.DEFAULT)
            val decryptedBytes = cipher.doFinal(encryptedBytes)

            // Devuelve la url real destino limpia de espacios
            return String(decryptedBytes, Charsets.UTF_8).trim()

        } catch (e: Exception) {
            // Se reintenta abajo con PKCS5Padding
        }

        // The second attempt repeats the prefs reads and decoding and differs only in the padding
        // name. Missing entries return an empty string here without logging, because the first
        // attempt already logged them.
        return try {
            val prefs = PrefsStore.getInstance(context).prefsUser
            val ivBase64 = prefs.getString("encrypted_IV", "") ?: ""
            val ivPart2Base64 = prefs.getString("encrypted_IV2", "") ?: ""

            if (ivBase64.isEmpty() || ivPart2Base64.isEmpty()) {
                return ""
            }

            val keyBytes = Base64.decode(ivBase64, Base64.DEFAULT)
            val ivBytes = Base64.decode(ivPart2Base64, Base64.DEFAULT)
            val keySpec = SecretKeySpec(keyBytes, "AES")
            val ivSpec = IvParameterSpec(ivBytes)

            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)

            val encryptedBytes = Base64.decode(cleanTarget, Base64.DEFAULT)
            val decryptedBytes = cipher.doFinal(encryptedBytes)

            String(decryptedBytes, Charsets.UTF_8).trim()

        } catch (e: Exception) {
            android.util.Log.e("CryptoUtils", "Error al desencriptar lista: ${e.message}")
            ""
        }
    }
    /**
     * This is the inverse of decryptAES2's first attempt: same prefs key and IV, CBC with
     * PKCS7Padding, and Base64 output. It does not check for missing prefs; an empty decoded key
     * makes SecretKeySpec throw, so the catch returns an empty string.
     */
    fun encryptAES2(context: Context, plainText: String): String {
        return try {
            val prefs = PrefsStore.getInstance(context).prefsUser
            val ivBase64 = prefs.getString("encrypted_IV", "") ?: ""
            val ivPart2Base64 = prefs.getString("encrypted_IV2", "") ?: ""

            val keyBytes = Base64.decode(ivBase64, Base64.DEFAULT)
            val ivBytes = Base64.decode(ivPart2Base64, Base64.DEFAULT)
            val keySpec = SecretKeySpec(keyBytes, "AES")
            val ivSpec = IvParameterSpec(ivBytes)

            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)

            val encryptedBytes = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
            // NO_WRAP keeps the output on one line, and the DEFAULT flag used when decrypting
            // reads it back.
            Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
