/*
 * Sends the login form with device id and model to the validation endpoint on the calling thread.
 * For an accepted response it stores the returned list values and the decrypted IV values in
 * preferenciasUser. The new lists are compared with the stored ones before the write, and if any
 * of the four differ ListsAndInstallTask kind 1 runs right after the commit. Any exception is only
 * printed.
 */
package com.torlavio.tv

import android.content.Context

import com.torlavio.tv.Utils.CryptoUtils
import com.torlavio.tv.Utils.SecureEndpoints

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

// Valida el usuario en el servidor y actualiza las listas guardadas.
class LoginRequestTask(
    private val username: String, private val password: String,
    private val deviceId: String,  private val deviceModel: String,
    private val session: PrefsStore, private val activity: MainActivity
) : Runnable {
    override fun run() {
        val savedVars = session.prefsUser
        with(activity) {
            try {
                val client = OkHttpClient()
                val body = FormBody.Builder()
                    .add("usuario", username).add("password", password)
                    .add("id", this@LoginRequestTask.deviceId).add("modelo", deviceModel).build()
                val request = Request.Builder()
                    .url(SecureEndpoints.getURL_VALIDAR_USUARIO()).post(body).build()
                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    val rawResponse = response.body?.string() ?: ""
                    // An empty or non-JSON body makes JSONObject throw, and the catch below takes
                    // it.
                    val root = JSONObject(rawResponse)
                    val jsonResponse = root.optJSONObject("response") ?: return
                    val status = jsonResponse.optString("message", "")
                    // Only these two message values count as accepted, and any other value leaves
                    // the stored data untouched.
                    if (status == "dispositivo_activo" || status == "success_login") {

                        val newList = jsonResponse.optString("list", "")
                        val newDeportes = jsonResponse.optString("deportes", "")
                        val newMovies = jsonResponse.optString("movies", "")
                        val newSeries = jsonResponse.optString("series", "")
                        val iv1 = jsonResponse.optString("iv", "")
                        val iv2 = jsonResponse.optString("iv2", "")
                        val serverKey = jsonResponse.optString("api", "")

                        val decryptedIv = CryptoUtils.decryptWithApiKey(iv1, serverKey)
                        val decryptedIv2 = CryptoUtils.decryptWithApiKey(iv2, serverKey)
                        val savedList = session.getListaTv()
                        val savedDeportes = session.getDeportesTv()
                        val savedMovies = savedVars.getString("movies_tv", "") ?: ""
                        val savedSeries = savedVars.getString("series_tv", "") ?: ""
                        // The comparison uses the raw server values, so an empty field that
                        // differs from a saved list marks a change even though the empty value is
                        // not written below.
                        val listChanged = newList != savedList || newDeportes != savedDeportes
                                || newMovies != savedMovies || newSeries != savedSeries

                        val editor = getSharedPreferences("preferenciasUser", Context.MODE_PRIVATE).edit()
                        if (newList.isNotEmpty()) editor.putString("lista_tv", newList)
                        if (newDeportes.isNotEmpty()) editor.putString("deportes_tv", newDeportes)
                        if (newMovies.isNotEmpty()) editor.putString("movies_tv", newMovies)
                        if (newSeries.isNotEmpty()) editor.putString("series_tv", newSeries)
                        // An empty decrypted value leaves the IV stored earlier in place.
                        if (decryptedIv.isNotEmpty()) editor.putString("encrypted_IV", decryptedIv)
                        if (decryptedIv2.isNotEmpty()) editor.putString("encrypted_IV2", decryptedIv2)
                        // commit() finishes the write before returning, so the stored values are
                        // updated before the reload below runs.
                        editor.commit()
                        // A changed list is reloaded, then every tab refreshed (ListsAndInstallTask kind 1), on this thread.
                        if (listChanged) ListsAndInstallTask(session.getListaTv(), session.getDeportesTv(),
                            savedVars.getString("movies_tv", ""), savedVars.getString("series_tv", ""), activity, 1).run()
                    }
                }
                // The response is closed here whether or not the status was successful.
                response.close()
            } catch (e: Exception) { e.printStackTrace() }
        }
    }
}
