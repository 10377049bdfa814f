/*
 * When run with kind 1, it asks IpLocator for the device's IP location and fetches the current
 * temperature and weather code for those coordinates from the Open-Meteo forecast API. It turns
 * them into a short one-line label, saves the label with a timestamp in IpLocator's cached fields,
 * and posts it to IpLocator.mainHandler inside a DispatchRunnable. Any other kind hands the
 * callback an empty StreamInfo straight away.
 */
package com.torlavio.tv.Utils

import android.util.Log
import org.json.JSONObject

/**
 * kind 1 looks up the weather for the IP location, and any other value passes an empty
 * StreamInfo. (Its kind 0, the list-format error, is ListErrorRunnable kind 0.)
 */
class DispatchRunnable2(
    private val kind: Int,
    private val callback: (Any) -> Unit
) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                val cb = callback
                try {
                    val locData = IpLocator.queryLocation()
                    // A missing location, a null weather response or a missing "current" object
                    // ends the work silently, and the callback is never called.
                    if (locData != null) {
                        val lat = locData.optDouble("lat", 0.0)
                        val lon = locData.optDouble("lon", 0.0)
                        val city = locData.optString("city", "").ifEmpty {
                            locData.optString("regionName", "")
                        }
                        // Both coordinates fall back to 0.0 when absent, so a pair of zeros is
                        // treated as no usable location and no weather request is made.
                        if (lat != 0.0 || lon != 0.0) {
                            val weatherUrl = "https://api.open-meteo.com/v1/forecast?latitude=$lat&longitude=$lon&current=temperature_2m,weather_code&timezone=auto"
                            val wData = IpLocator.fetchJson(weatherUrl)
                            if (wData != null) {
                                val current = wData.optJSONObject("current")
                                if (current != null) {
                                    val temp = current.optDouble("temperature_2m", 0.0)
                                    val code = current.optInt("weather_code", 0)
                                    // Weather codes are mapped in groups to symbols, and any code
                                    // not listed gets the default symbol.
                                    val emoji = when (code) {
                                        0 -> "\u2600\ufe0f"
                                        1, 2 -> "\ud83c\udf24\ufe0f"
                                        3 -> "\u2601\ufe0f"
                                        45, 48 -> "\ud83c\udf2b\ufe0f"
                                        51, 53, 55 -> "\ud83c\udf26\ufe0f"
                                        61, 63, 65 -> "\ud83c\udf27\ufe0f"
                                        71, 73, 75 -> "\u2744\ufe0f"
                                        95, 96, 99 -> "\u26c8\ufe0f"
                                        80, 81, 82 -> "\ud83c\udf27\ufe0f"
                                        85, 86 -> "\u2744\ufe0f"
                                        else -> "\u26c5"
                                    }
                                    // Math.round rounds half up to a whole number, so 22.5 gives
                                    // "23°C" and -0.5 gives "0°C".
                                    val tStr = "${Math.round(temp)}°C"
                                    // For example, city "Rosario" at 22.5 degrees gives "|
                                    // <symbol> Rosario 23°C", and with no city or region the name
                                    // part is left out.
                                    val finalInfo = if (city.isNotEmpty()) "|  $emoji $city $tStr" else "|  $emoji $tStr"
                                    // The cache and its timestamp are written before the post, so
                                    // they are already set by the time the posted runnable runs.
                                    IpLocator.cachedCity = finalInfo
                                    IpLocator.cachedAt = System.currentTimeMillis()
                                    IpLocator.mainHandler.post(DispatchRunnable(3, cb, finalInfo))
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception is only logged, so on failure the callback is never invoked.
                    Log.d("WeatherHelper", "Error fetching weather: ${e.message}")
                }
            }
            else -> {
                // This branch calls the callback directly on the current thread instead of posting
                // it to a handler.
                val zero = StreamInfo("")
                callback.invoke(zero)
            }
        }
    }
}
