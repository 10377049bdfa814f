/*
 * Runnable for two unrelated jobs chosen by mode, where the seven positional arguments mean
 * different things in each. In mode 0 the owner must be a MainActivity: the update APK is streamed
 * to app storage, progress is posted to the UI thread, and ListsAndInstallTask kind 2 is then run
 * on the UI thread with the file or null. In any other mode firstArg is an account status, and the
 * task either ends the session or saves the remaining plan data in the preferenciasUser
 * preferences.
 */
package com.torlavio.tv

import android.widget.Toast
import android.app.Activity
import android.content.Context
import android.os.Environment
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Tarea en background compartida.
 * Modo 0: descarga la actualización (MainActivity).
 * Otro modo: aplica el estado de la cuenta (Verificaciones).
 */
class AppBackgroundTask(
    private val owner: Verificaciones,
    private val firstArg: String,
    private val secondArg: String?,
    private val thirdArg: Any?,
    private val fourthArg: Any?,
    private val fifthArg: Any?,
    private val sixthArg: Any?,
    private val seventhArg: Any?,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // The cast throws ClassCastException unless the Verificaciones owner is really a
                // MainActivity, so mode 0 may only be created from that activity.
                val activity = owner as MainActivity
                val downloadUrl = firstArg
                val fileName = secondArg
                val progressBar = thirdArg as ProgressBar
                val pctText = fourthArg as TextView
                val statusText = fifthArg as TextView
                val buttonsLayout = sixthArg as LinearLayout
                val progressLayout = seventhArg as LinearLayout
                // A null name, or one not ending in .apk in any letter case, falls back to a fixed
                // default name.
                val safeName = if (fileName != null && fileName.endsWith(".apk", ignoreCase = true)) fileName
                               else "martv_update.apk"
                // downloadUpdate returns null on any failure, and that null is handed on to
                // ListsAndInstallTask as is.
                val apkFile = downloadUpdate(activity, downloadUrl, safeName, progressBar, pctText, statusText)
                activity.runOnUiThread(
                    ListsAndInstallTask(apkFile, statusText, buttonsLayout, progressLayout, activity, 2)
                )
            }
            else -> {
                // ── Verificar cuenta ──────────────────────────────────────
                // firstArg=estado, secondArg=días restantes, thirdArg=plan, fourthArg=expiración,
                // fifthArg=canales, sixthArg=películas, seventhArg=series
                val status = firstArg
                // Statuses are matched ignoring case, and any value not listed here counts as an
                // active account whose data is stored.
                when {
                    status.equals("expirado", ignoreCase = true) ||
                    status.equals("vencido", ignoreCase = true) -> {
                        Toast.makeText(owner, "¡Tu cuenta ha expirado! Por favor, contacta a tu proveedor.", Toast.LENGTH_LONG).show()
                        owner.removeDeviceAndLogout()
                    }
                    status.equals("bloqueado", ignoreCase = true) -> {
                        // This branch clears the session without logging out, and the message is
                        // shown through DeviceSessionRunnable kind 1 on the UI thread.
                        owner.clearSession()
                        val msgBloqueado = "\uD83D\uDEAB ${owner.TEXTO_CUENTA_BLOQUEADA}\nTu cuenta ha sido bloqueada por el administrador.\nContacta a tu proveedor para más información."
                        owner.runOnUiThread(DeviceSessionRunnable(owner, msgBloqueado, 1))
                    }
                    status.equals("inactivo", ignoreCase = true) ||
                    status.equals("desactivado", ignoreCase = true) ||
                    status.equals("eliminado", ignoreCase = true) -> {
                        Toast.makeText(owner, "Tu cuenta no está activa. Contacta a tu proveedor.", Toast.LENGTH_LONG).show()
                        owner.clearSession()
                        owner.logout()
                    }
                    else -> {
                        // Actualizar datos de usuario en Preferencias
                        val prefs = owner.getSharedPreferences("preferenciasUser", Context.MODE_PRIVATE)
                        val editor = prefs.edit()
                        if (secondArg != null && secondArg.trim().isNotEmpty()) editor.putString("dias_restantes", secondArg.trim())
                        // These casts accept null but throw if a caller puts a non-String value in
                        // that slot.
                        val plan = thirdArg as String?
                        if (plan != null && plan.trim().isNotEmpty()) editor.putString("plan", plan.trim())
                        val expiracion = fourthArg as String?
                        if (expiracion != null && expiracion.trim().isNotEmpty()) editor.putString("expiracion_cuenta", expiracion.trim())
                        val listaTv = fifthArg as String?
                        if (listaTv != null && listaTv.trim().isNotEmpty()) editor.putString("lista_tv", listaTv.trim())
                        val moviesTv = sixthArg as String?
                        if (moviesTv != null && moviesTv.trim().isNotEmpty()) editor.putString("movies_tv", moviesTv.trim())
                        val seriesTv = seventhArg as String?
                        if (seriesTv != null && seriesTv.trim().isNotEmpty()) editor.putString("series_tv", seriesTv.trim())
                        // apply() saves asynchronously, and the label update below does not wait
                        // for it.
                        editor.apply()
                        // findViewById returns null when the view is not in the owner's layout,
                        // and the safe call then skips the update.
                        owner.findViewById<TextView>(R.id.txtDiasActivos)?.text =
                            "${secondArg} Dias"
                    }
                }
            }
        }
    }

    /**
     * Downloads apkUrl into fileName inside the external downloads directory, falling back to the
     * external files root and then to the cache directory. It returns the file only when the HTTP
     * status is successful, the body is not HTML and the result is larger than 1 MiB. Every other
     * outcome, including any exception, returns null.
     */
    private fun downloadUpdate(
        activity: Activity, apkUrl: String, fileName: String,
        progressBar: ProgressBar, pctText: TextView, statusText: TextView
    ): File? {
        try {
            val downloadsDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                ?: activity.getExternalFilesDir(null) ?: activity.cacheDir
            if (!downloadsDir.exists()) downloadsDir.mkdirs()

            // Earlier APKs and files with the fixed update prefix are removed first so repeated
            // updates do not pile up, and a failure on one file does not stop the rest.
            downloadsDir.listFiles()?.forEach { old ->
                try {
                    if (old.name.endsWith(".apk", ignoreCase = true) || old.name.startsWith("martv", ignoreCase = true))
                        old.delete()
                } catch (_: Exception) {}
            }

            val destFile = File(downloadsDir, fileName)
            if (destFile.exists()) destFile.delete()

            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build()

            val request = Request.Builder()
                .url(apkUrl)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; Android) MarTV-Updater")
                .build()

            // execute() blocks the calling thread until the response headers arrive, so this path
            // has to run off the Android main thread.
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) { response.close(); return null }

            val body = response.body ?: return null
            val contentType = body.contentType()?.toString()?.lowercase() ?: ""
            // A body typed as HTML is rejected so that a web page served in place of the file is
            // not saved as the APK.
            if (contentType.contains("text/html")) {
                response.close(); return null
            }

            // contentLength() is -1 when the server sends no length, and that case is handled by
            // the else branch below.
            val total = body.contentLength()
            val input = BufferedInputStream(body.byteStream())
            val output = FileOutputStream(destFile)
            val data = ByteArray(16384)
            var downloaded = 0L
            var byteCount: Int

            while (input.read(data).also { byteCount = it } != -1) {
                downloaded += byteCount
                output.write(data, 0, byteCount)
                if (total > 0) {
                    // The Long product is taken before dividing to keep integer precision, e.g.
                    // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
                    val percent = (100 * downloaded / total).toInt().coerceIn(0, 100)
                    activity.runOnUiThread(ProgressUpdater(progressBar, percent, total, downloaded, pctText, statusText))
                } else {
                    // Without a known total the bar stays at 50 and only the downloaded byte count
                    // changes.
                    activity.runOnUiThread(ProgressUpdater(progressBar, 50, 0L, downloaded, pctText, statusText))
                }
            }
            output.flush(); output.close(); input.close(); response.close()
            try {
                // ownerOnly=false makes the file readable by all users, and a failure here is
                // ignored.
                destFile.setReadable(true, false)
            } catch (_: Exception) {}
            // A file of 1,048,576 bytes or less counts as a failed download.
            return if (destFile.exists() && destFile.length() > 1024 * 1024) destFile else null
        } catch (e: Exception) { e.printStackTrace() }
        return null
    }
}
