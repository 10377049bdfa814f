package com.google.common.util.concurrent

import android.widget.Toast
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.torlavio.tv.LatchCallback
import com.torlavio.tv.MainActivityTask
import com.torlavio.tv.MainActivity
import com.torlavio.tv.Utils.CryptoUtils
import kotlin.jvm.internal.Ref
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

public final class F_2(
    val b: Any?,
    val c: Any?,
    val d: Any?,
    val e: Any?,
    val f: Any?,
    val a: Int,
) : Runnable {

    override fun run() {
        when (a) {
            1 -> {
                val activity = f as MainActivity
                for (pair in listOf(
                    Pair(b as String, "Lista de TV actualizada"),
                    Pair(c as String, "Lista de deportes actualizada"),
                    Pair(d as String, "Lista de películas actualizada"),
                    Pair(e as String, "Lista de series actualizada"),
                )) {
                    val lista = pair.first
                    val cats = pair.second
                    if (activity.isFinishing || activity.isDestroyed) {
                        break
                    }
                    if (lista.length > 0) {
                        val decrypted = CryptoUtils.decryptAES2(activity, lista)
                        if (decrypted.length > 0 && decrypted.startsWith("http")) {
                            val latch = CountDownLatch(1)
                            com.torlavio.tv.Utils.AnimeListLoader.load(
                                activity,
                                decrypted,
                                true,
                                LatchCallback(latch, 0),
                                LatchCallback(latch, 1),
                            )
                            try {
                                latch.await(8, TimeUnit.SECONDS)
                            } catch (ignored: Exception) {
                            }
                        }
                    }
                    activity.runOnUiThread { Toast.makeText(activity, cats, Toast.LENGTH_SHORT).show() }
                    try {
                        Thread.sleep(450)
                    } catch (ignored: Exception) {
                    }
                }
                activity.runOnUiThread(MainActivityTask(activity, 3))
            }
            2 -> {
                val activity = f as MainActivity
                val file = b as File?
                val tvStatus = c as TextView?
                val progressLayout = d as LinearLayout?
                val errorLayout = e as LinearLayout?

                if (file == null || !file.exists()) {
                    tvStatus?.setText("Error en la descarga")
                    progressLayout?.setVisibility(View.VISIBLE)
                    errorLayout?.setVisibility(View.GONE)
                    Toast.makeText(activity, "Error al descargar la actualización. Verifique su conexión.", 1).show()
                    return
                }

                // Comprobación de integridad del ZIP
                var zipValido = false
                tvStatus?.setText("Verificando integridad del paquete...")
                try {
                    val zipFile = java.util.zip.ZipFile(file)
                    val tieneManifest = zipFile.getEntry("AndroidManifest.xml") != null
                    val tieneDex = zipFile.getEntry("classes.dex") != null
                    zipFile.close()

                    if (tieneManifest && tieneDex) {
                        zipValido = true
                    }
                } catch (e: Exception) {
                    zipValido = false
                }

                if (!zipValido) {
                    tvStatus?.setText("Error: El archivo descargado está incompleto")
                    progressLayout?.setVisibility(View.VISIBLE)
                    errorLayout?.setVisibility(View.GONE)
                    file.delete()
                    Toast.makeText(activity, "El archivo descargado está dañado o incompleto. Reintente la descarga.", 1).show()
                    return
                }

                // Comprobación del nombre de paquete
                var packageInfo: android.content.pm.PackageInfo? = null
                try {
                    if (Build.VERSION.SDK_INT >= 33) {
                        packageInfo = activity.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), android.content.pm.PackageManager.PackageInfoFlags.of(0))
                    } else {
                        packageInfo = activity.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0L.toInt())
                    }
                } catch (e: Exception) {
                }

                if (packageInfo != null && packageInfo.packageName != null && packageInfo.packageName.length != 0 && packageInfo.packageName != activity.getPackageName()) {
                    tvStatus?.setText("Error: El APK no pertenece a esta app")
                    progressLayout?.setVisibility(View.VISIBLE)
                    errorLayout?.setVisibility(View.GONE)
                    file.delete()
                    Toast.makeText(
                        activity,
                        "Conflicto: El paquete " + packageInfo.packageName + " es diferente a " + activity.getPackageName() + ".",
                        1,
                    ).show()
                    return
                }

                tvStatus?.setText("Lanzando instalador...")

                try {
                    // Validar permiso de instalación
                    if (Build.VERSION.SDK_INT >= 26) {
                        if (!activity.getPackageManager().canRequestPackageInstalls()) {
                            Toast.makeText(
                                activity,
                                "Habilita el permiso de fuentes desconocidas para ZetaPlay",
                                1,
                            ).show()
                            try {
                                val permIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                permIntent.setData(Uri.parse("package:" + activity.getPackageName()))
                                permIntent.addFlags(268435456)
                                activity.startActivity(permIntent)
                                return
                            } catch (e: Exception) {
                                try {
                                    val settingsIntent = Intent(Settings.ACTION_SECURITY_SETTINGS)
                                    settingsIntent.addFlags(268435456)
                                    activity.startActivity(settingsIntent)
                                } catch (ignored: Exception) {
                                }
                            }
                        }
                    }

                    // Ajustar permisos POSIX del archivo
                    try {
                        file.setReadable(true, false)
                        file.setWritable(true, true)
                    } catch (e: Exception) {
                    }

                    var contentUri: Uri
                    if (Build.VERSION.SDK_INT < 24) {
                        contentUri = Uri.fromFile(file)
                    } else {
                        contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file)
                    }

                    val installIntent = Intent("android.intent.action.VIEW")
                    installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                    installIntent.flags =
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP

                    try {
                        for (resolveInfo in activity.getPackageManager().queryIntentActivities(installIntent, 65536)) {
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

                    activity.startActivity(installIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(activity, "No se pudo iniciar la instalación: " + e.message, 1).show()
                }
            }
        }
    }
}
