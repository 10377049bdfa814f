/*
 * Runs one of two jobs chosen by kind, and the four untyped constructor values mean something
 * different for each: encrypted list strings for kind 1, and the downloaded file plus three views
 * for kind 2. Kind 1 decrypts each list, passes any http address to AnimeListLoader, waits on a
 * latch, shows a toast per list, and finally posts MainActivityTask kind 3 to the UI thread. Kind
 * 2 checks the file in a fixed order. Each failed check shows the buttons again, hides progress
 * and returns early; if all pass, it builds a readable URI and starts the installer.
 */
package com.torlavio.tv

import android.widget.Toast
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.torlavio.tv.Utils.CryptoUtils
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Kind 1 reloads the four lists after a change and then refreshes every tab; kind 2 checks the
 * downloaded update and starts its installer.
 */
class ListsAndInstallTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val activity: MainActivity,
    val kind: Int,
) : Runnable {

    /**
     * Kind 1 blocks with await and sleep and sends its UI work through runOnUiThread, while kind 2
     * calls the views directly; any other kind does nothing.
     */
    override fun run() {
        when (kind) {
            1 -> {
                // The casts are non-null, so a null in any of the four values throws before the
                // first list is handled.
                for (pair in listOf(
                    Pair(first as String, "Lista de TV actualizada"),
                    Pair(second as String, "Lista de deportes actualizada"),
                    Pair(third as String, "Lista de películas actualizada"),
                    Pair(fourth as String, "Lista de series actualizada"),
                )) {
                    val lista = pair.first
                    val cats = pair.second
                    // The break only leaves the loop, so MainActivityTask kind 3 is still posted
                    // afterwards.
                    if (activity.isFinishing || activity.isDestroyed) {
                        break
                    }
                    // An empty string skips decryption and loading, but the toast for that list
                    // still appears.
                    if (lista.length > 0) {
                        val decrypted = CryptoUtils.decryptAES2(activity, lista)
                        // Only a decrypted value starting with "http" is loaded; anything else is
                        // skipped silently.
                        if (decrypted.length > 0 && decrypted.startsWith("http")) {
                            // Both callbacks share this single latch, so the wait below ends as
                            // soon as it is counted down once.
                            val latch = CountDownLatch(1)
                            com.torlavio.tv.Utils.AnimeListLoader.load(
                                activity,
                                decrypted,
                                true,
                                LatchCallback(latch, 0),
                                LatchCallback(latch, 1),
                            )
                            try {
                                // The wait is capped, so a loader that never calls back delays
                                // each list by at most 8 s; the worst case for all four lists is 4
                                // × (8 + 0.45) ≈ 33.8 s.
                                latch.await(8, TimeUnit.SECONDS)
                            } catch (ignored: Exception) {
                            }
                        }
                    }
                    activity.runOnUiThread { Toast.makeText(activity, cats, Toast.LENGTH_SHORT).show() }
                    try {
                        // The pause spaces out the four toasts so they do not replace each other
                        // at once.
                        Thread.sleep(450)
                    } catch (ignored: Exception) {
                    }
                }
                // The refresh is posted only after every list has been tried or the loop has
                // stopped.
                activity.runOnUiThread(MainActivityTask(activity, 3))
            }
            2 -> {
                // These nullable casts let any view be absent; the ?. calls then skip it, but the
                // file itself must exist.
                val file = first as File?
                val tvStatus = second as TextView?
                val buttonsLayout = third as LinearLayout?
                val progressLayout = fourth as LinearLayout?

                if (file == null || !file.exists()) {
                    tvStatus?.setText("Error en la descarga")
                    buttonsLayout?.setVisibility(View.VISIBLE)
                    progressLayout?.setVisibility(View.GONE)
                    Toast.makeText(activity, "Error al descargar la actualización. Verifique su conexión.", Toast.LENGTH_LONG).show()
                    return
                }

                // Comprobación de integridad del ZIP
                var zipValido = false
                tvStatus?.setText("Verificando integridad del paquete...")
                try {
                    // An APK is a ZIP archive, so a truncated or non-ZIP download makes this
                    // constructor or getEntry throw. That lands in the catch and counts as
                    // invalid.
                    val zipFile = java.util.zip.ZipFile(file)
                    val tieneManifest = zipFile.getEntry("AndroidManifest.xml") != null
                    val tieneDex = zipFile.getEntry("classes.dex") != null
                    zipFile.close()

                    // Both the manifest and the dex entry must be present; either one alone still
                    // counts as incomplete.
                    if (tieneManifest && tieneDex) {
                        zipValido = true
                    }
                } catch (e: Exception) {
                    zipValido = false
                }

                if (!zipValido) {
                    tvStatus?.setText("Error: El archivo descargado está incompleto")
                    buttonsLayout?.setVisibility(View.VISIBLE)
                    progressLayout?.setVisibility(View.GONE)
                    // The bad file is deleted so that a retry starts a fresh download.
                    file.delete()
                    Toast.makeText(activity, "El archivo descargado está dañado o incompleto. Reintente la descarga.", Toast.LENGTH_LONG).show()
                    return
                }

                // Comprobación del nombre de paquete
                var packageInfo: android.content.pm.PackageInfo? = null
                try {
                    // From API 33 the PackageInfoFlags overload is used, and older devices use the
                    // int-flags form; a parse failure leaves packageInfo null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        packageInfo = activity.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.PackageInfoFlags.of(0))
                    } else {
                        packageInfo = activity.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0)
                    }
                } catch (e: Exception) {
                }

                // The install is rejected only when a non-empty package name was read and it
                // differs from this app's own. A null result or empty name lets the flow continue.
                if (packageInfo != null && packageInfo.packageName != null && packageInfo.packageName.length != 0 && packageInfo.packageName != activity.getPackageName()) {
                    tvStatus?.setText("Error: El APK no pertenece a esta app")
                    buttonsLayout?.setVisibility(View.VISIBLE)
                    progressLayout?.setVisibility(View.GONE)
                    file.delete()
                    Toast.makeText(
                        activity,
                        "Conflicto: El paquete " + packageInfo.packageName + " es diferente a " + activity.getPackageName() + ".",
                        Toast.LENGTH_LONG,
                    ).show()
                    return
                }

                tvStatus?.setText("Lanzando instalador...")

                try {
                    // Validar permiso de instalación
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Without the unknown-sources permission, the settings page for this app
                        // opens and run returns, so the user must retry after granting it.
                        if (!activity.getPackageManager().canRequestPackageInstalls()) {
                            Toast.makeText(
                                activity,
                                "Habilita el permiso de fuentes desconocidas para ZetaPlay",
                                Toast.LENGTH_LONG,
                            ).show()
                            try {
                                val permIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                permIntent.setData(Uri.parse("package:" + activity.getPackageName()))
                                permIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                activity.startActivity(permIntent)
                                return
                            } catch (e: Exception) {
                                // If that page cannot be opened, general security settings are
                                // shown instead and execution continues to the install attempt.
                                try {
                                    val settingsIntent = Intent(Settings.ACTION_SECURITY_SETTINGS)
                                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    activity.startActivity(settingsIntent)
                                } catch (ignored: Exception) {
                                }
                            }
                        }
                    }

                    // Ajustar permisos POSIX del archivo
                    try {
                        // Readable by everyone, writable only by the owner.
                        file.setReadable(true, false)
                        file.setWritable(true, true)
                    } catch (e: Exception) {
                    }

                    var contentUri: Uri
                    // Below API 24 a plain file URI is used. From API 24, file URIs in intents
                    // throw FileUriExposedException, so a FileProvider content URI is needed, and
                    // its authority must match the declared provider.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        contentUri = Uri.fromFile(file)
                    } else {
                        contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file)
                    }

                    val installIntent = Intent("android.intent.action.VIEW")
                    installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                    // The read grant lets the receiving installer open the content URI. NEW_TASK
                    // is needed because the intent is started with the activity's flags set
                    // explicitly.
                    installIntent.flags =
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP

                    try {
                        // The grant goes to every activity that resolves the intent, and then to a
                        // fixed list of installer package names. Each of these named grants has
                        // its own catch, so one unknown package does not stop the rest.
                        for (resolveInfo in activity.getPackageManager().queryIntentActivities(installIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                            activity.grantUriPermission(resolveInfo.activityInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        for (pkgName in listOf(
                            "com.google.android.packageinstaller",
                            "com.android.packageinstaller",
                            "android",
                            "com.miui.packageinstaller",
                            "com.samsung.android.packageinstaller",
                        )) {
                            try {
                                activity.grantUriPermission(pkgName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            } catch (e: Exception) {
                            }
                        }
                    } catch (e: Exception) {
                    }

                    // Failures such as no matching installer activity are caught below, logged,
                    // and shown in a long toast with the exception message.
                    activity.startActivity(installIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(activity, "No se pudo iniciar la instalación: " + e.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
