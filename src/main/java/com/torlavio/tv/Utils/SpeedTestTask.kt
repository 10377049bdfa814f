/*
 * Runs a network speed test off the main thread and reports to a SpeedTestDialog by posting
 * runnables to AppRuntime.mainHandler. Kind 0 first times one request to measure latency. It then
 * downloads from one or more URLs for up to 6.5 s, posting live speed and progress every 120 ms,
 * and sends the final result through SpeedResultPresenter. If no URL gives a complete measurement
 * and the test was not stopped, the task posts itself with kind 1, which shows an error on the
 * dialog. AppRuntime.stopped is checked between servers and between reads, so a stopped test ends
 * without posting a result.
 */
package com.torlavio.tv.Utils

import android.widget.Button
import android.widget.TextView
import com.torlavio.tv.MainActivity
import java.net.Proxy
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.min
import kotlin.math.roundToInt
import okhttp3.OkHttpClient
import okhttp3.Request
import speedtest.SpeedTestDialog

class SpeedTestTask(val view: SpeedTestDialog, val kind: Int) : Runnable {
    override fun run() {
        val dlg = view
        when (kind) {
            0 -> {
                // Proxy.NO_PROXY and the AntiBlockDns resolver apply to both the latency request
                // and the downloads.
                val client = OkHttpClient.Builder()
                    .proxy(Proxy.NO_PROXY)
                    .dns(AntiBlockDns)
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build()

                // The "speed_test_server" setting (user_preferences) points both steps at another
                // server, which serves /cdn-cgi/trace and /__down.
                val server = dlg.activity.getSharedPreferences("user_preferences", 0).getString("speed_test_server", null)

                // Starts at 25 so that the report sent from the catch shows 25 ms when the latency
                // request fails.
                val latencyRef = AtomicLong(25L)

                try {
                    // 1. Medir el ping al servidor de Cloudflare
                    val startPing = System.currentTimeMillis()
                    val pingRequest =
                        Request.Builder().url((server ?: "https://1.1.1.1") + "/cdn-cgi/trace").build()

                    // The timing covers the whole execute call, including connection setup, up to
                    // the response; the body is never read.
                    val pingResponse = client.newCall(pingRequest).execute()
                    val endPing = System.currentTimeMillis()
                    pingResponse.close()

                    val realPing = endPing - startPing
                    // Clamped to at least 5, so a measured 3 ms is shown as 5 ms.
                    latencyRef.set(if (realPing < 5L) 5L else realPing)

                    // Enviamos el ping real a la interfaz de manera inmediata
                    AppRuntime.mainHandler.post(LatencyReporter(dlg, latencyRef, 0))
                } catch (e: Exception) {
                    // Si falla el ping, enviamos el valor por defecto (25ms)
                    AppRuntime.mainHandler.post(LatencyReporter(dlg, latencyRef, 1))
                }

                // 2. Medir la velocidad de descarga probando varios servidores
                var downloadSuccess = false
                // A configured server gives exactly one URL with no fallback; otherwise three
                // public URLs are tried in order until one succeeds.
                val urlsToTry = if (server != null) listOf("$server/__down?bytes=25000000") else listOf(
                    "https://speed.cloudflare.com/__down?bytes=25000000",
                    "https://proof.ovh.net/files/10Mb.dat",
                    "http://speedtest.tele2.net/10MB.zip"
                )

                for (testUrl in urlsToTry) {
                    if (AppRuntime.stopped) return
                    // Any exception in this attempt, even after progress has been posted, moves on
                    // to the next URL, whose progress starts again from zero.
                    try {
                        val request = Request.Builder().url(testUrl)
                            .header("Cache-Control", "no-cache")
                            .build()

                        val response = client.newCall(request).execute()
                        // A status outside 2xx moves on to the next URL.
                        if (!response.isSuccessful) {
                            response.close()
                            continue
                        }

                        val body = response.body ?: continue
                        val inputStream = body.byteStream()
                        val buffer = ByteArray(8192)

                        var totalBytesRead = 0L
                        val startTime = System.currentTimeMillis()

                        // Contadores para medir el promedio cada 120ms
                        var lastUpdateBytes = 0L
                        var lastUpdateTime = startTime

                        var bytesRead: Int

                        // Leemos durante un máximo de 6.5 segundos
                        val maxDurationMs = 6500L

                        // Reading ends at end of stream, after 6.5 s, or when stopped. A small
                        // file on a fast link can end early, and the final figure still uses the
                        // real time taken.
                        while (true) {
                            if (AppRuntime.stopped) {
                                inputStream.close()
                                response.close()
                                return
                            }
                            bytesRead = inputStream.read(buffer)
                            if (bytesRead == -1) break
                            totalBytesRead += bytesRead
                            val currentTime = System.currentTimeMillis()
                            var elapsedTime = currentTime - startTime
                            // A floor of 1 ms for the progress and cut-off math.
                            if (elapsedTime < 1L) elapsedTime = 1L

                            val intervalMs = currentTime - lastUpdateTime

                            // Notificar a la UI progresivamente cada 120ms
                            if (intervalMs >= 120L) {
                                // The live speed uses only the bytes read since the last report:
                                // 1,500,000 bytes in a 120 ms interval gives 12,000,000 bits /
                                // 120,000 = 100 Mbps.
                                val bytesSinceLast = totalBytesRead - lastUpdateBytes

                                // Velocidad del último intervalo
                                val currentMbpsLive =
                                    (bytesSinceLast * 8.0) / ((intervalMs / 1000.0) * 1_000_000.0)

                                // El progreso se calcula sobre la duración máxima de 6500 ms
                                val progressValue =
                                    min(100, (elapsedTime.toDouble() / 6500L * 100).roundToInt())

                                // Progress is elapsed time over 6500 ms, capped at 100, so 3250 ms
                                // shows as 50.
                                AppRuntime.mainHandler.post(
                                    SpeedProgressReporter(
                                        dlg,
                                        currentMbpsLive,
                                        progressValue
                                    )
                                )

                                // Resets the interval so the next live figure counts only new
                                // bytes.
                                lastUpdateBytes = totalBytesRead
                                lastUpdateTime = currentTime
                            }

                            // Cuando se cumplan 6.5 segundos de mediciones reales, cerramos el ciclo
                            if (elapsedTime >= maxDurationMs) {
                                break
                            }
                        }

                        inputStream.close()
                        response.close()

                        // Cálculo total basado en los segundos reales transcurridos
                        val endTime = System.currentTimeMillis()
                        // Measured after closing, so the close time is included. For example,
                        // 20,000,000 bytes over 6.5 s is 160,000,000 bits / 6,500,000, about 24.6
                        // Mbps, which falls in the 10–25 tier.
                        val actualElapsedSeconds = (endTime - startTime) / 1000.0

                        val finalMbps = if (actualElapsedSeconds > 0) {
                            (totalBytesRead * 8.0) / (actualElapsedSeconds * 1_000_000.0)
                        } else 0.0

                        // Determinar evaluación de la conexión para streaming
                        val assessment = when {
                            // The tiers are checked from the top, so each value gets the first
                            // threshold it reaches.
                            finalMbps >= 25.0 -> "🟢 Excelente: Conexión óptima para 4K Ultra HD y Canales en Vivo"
                            finalMbps >= 10.0 -> "🟡 Buena: Óptimo para Full HD (1080p) y Series"
                            finalMbps >= 5.0 -> "🟠 Regular: Apto para HD (720p). Posible retraso en 4K"
                            else -> "🔴 Conexión Débil: Riesgo de buffering y cortes"
                        }

                        AppRuntime.mainHandler.post(
                            SpeedResultPresenter(
                                dlg,
                                finalMbps,
                                latencyRef,
                                assessment
                            )
                        )

                        // No further URLs are tried after the first full measurement.
                        downloadSuccess = true
                        break
                    } catch (e: Exception) {
                        // Probar siguiente servidor de respaldo
                    }
                }

                if (!downloadSuccess && !AppRuntime.stopped) {
                    // Reposted as kind 1, which runs the error branch on the main thread.
                    AppRuntime.mainHandler.post(SpeedTestTask(dlg, 1))
                }
            }

            else -> {
                // Updates the dialog only if the activity is alive and the dialog is still
                // showing; the button is re-enabled and focused as in the success path.
                val activity = dlg.activity as MainActivity
                if (!activity.isFinishing && !activity.isDestroyed && (dlg.dialog as androidx.appcompat.app.AlertDialog).isShowing) {
                    val mensaje = "No se pudo conectar con el servidor de prueba. Verifica tu red."
                    (dlg.statusText as TextView).text = "\u26A0\uFE0F $mensaje"
                    (dlg.actionButton as Button).apply { isEnabled = true; alpha = 1.0f; requestFocus() }
                }
            }
        }
    }
}
