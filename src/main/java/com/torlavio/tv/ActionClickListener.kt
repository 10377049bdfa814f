package com.torlavio.tv

import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.torlavio.tv.Utils.SecureEndpoints
import androidx.appcompat.app.AlertDialog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Dispatches on kind: 0 unlinks the device and logs out, 1 cycles the player resize mode.
 */
class ActionClickListener(private val kind: Int, private val target: Any, private val extra: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val dialog = target as AlertDialog
                val mainActivity = extra as MainActivity
                dialog.dismiss()
                val prefsStore = PrefsStore.getInstance(mainActivity.applicationContext)
                val email = prefsStore.getEmail()
                // A null device id is sent as an empty string rather than failing the request.
                val deviceId = Settings.Secure.getString(mainActivity.contentResolver, "android_id") ?: ""
                val httpClient = OkHttpClient()
                val formBody = FormBody.Builder().add("usuario", email).add("id_dispositivo", deviceId).build()
                val request = Request.Builder()
                    .url(SecureEndpoints.getURL_ELIMINAR_DISPOSITIVO())
                    .post(formBody)
                    .header("User-Agent", "okhttp/4.12.0")
                    .build()
                // The unlink request is asynchronous; local logout and navigation go ahead without
                // waiting for its result.
                httpClient.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {}
                    override fun onResponse(call: Call, response: Response) = response.close()
                })
                // The e-mail and device id are read above, before logout clears the user
                // preferences.
                prefsStore.logout()
                val intent = Intent(mainActivity, Login::class.java)
                // CLEAR_TASK with NEW_TASK makes Login the only activity left, so Back cannot
                // return to the logged-in screens.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                mainActivity.startActivity(intent)
                mainActivity.finish()
            }
            1 -> {
                val playerActivity = target as PlayerActivity
                val prefs = extra as SharedPreferences
                // A missing player view counts as FILL, so the next mode is ZOOM.
                val currentMode = playerActivity.playerView?.resizeMode ?: AspectRatioFrameLayout.RESIZE_MODE_FILL
                // The cycle is FILL to ZOOM to FIT and back to FILL; any other current mode also
                // returns to FILL.
                val (nextMode, message) = when (currentMode) {
                    AspectRatioFrameLayout.RESIZE_MODE_FILL -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM to "Zoom (Llenar pantalla)"
                    AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_FIT to "Original (Ajustar)"
                    else -> AspectRatioFrameLayout.RESIZE_MODE_FILL to "Pantalla Completa (100% Estirar)"
                }
                playerActivity.playerView?.resizeMode = nextMode
                // The chosen mode is saved under "resize_mode" so it persists across sessions.
                prefs.edit().putInt("resize_mode", nextMode).apply()
                Toast.makeText(playerActivity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
