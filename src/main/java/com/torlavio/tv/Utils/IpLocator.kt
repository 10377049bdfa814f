/*
 * Finds the device's approximate city from public IP-geolocation services over HTTP and keeps a
 * 30-minute cached answer. fetchJson does one blocking GET and yields parsed JSON or null.
 * queryLocation tries one service, then a second whose fields it renames to the first one's lat,
 * lon and city keys. getLocation answers from cachedCity and cachedAt when they are fresh, and
 * otherwise queues a LocationTask.
 */
package com.torlavio.tv.Utils

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object IpLocator {
    /**
     * A single worker runs queued lookups one at a time, in submission order.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    val mainHandler = Handler(Looper.getMainLooper())

    var cachedCity: String? = null
    var cachedAt: Long = 0L

    /**
     * Blocking: call it off the main thread. It returns null on a non-200 status or on any
     * exception, including malformed JSON.
     */
    fun fetchJson(url: String): JSONObject? {
        var c: HttpURLConnection? = null
        return try {
            val u = URL(url)
            c = u.openConnection() as HttpURLConnection
            c.requestMethod = "GET"
            c.connectTimeout = 4000
            c.readTimeout = 4000
            c.setRequestProperty("User-Agent", "MarTV-App/1.0")
            c.setRequestProperty("Accept", "application/json")

            if (c.responseCode == HttpURLConnection.HTTP_OK) {
                val reader = BufferedReader(InputStreamReader(c.inputStream, "UTF-8"))
                val resp = StringBuilder()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    resp.append(line)
                }
                reader.close()
                JSONObject(resp.toString())
            } else {
                null
            }
        } catch (_: Exception) {
            null
        } finally {
            c?.disconnect()
        }
    }

    fun queryLocation(): JSONObject? {
        val ipApi = "http://ip-api.com/json/?fields=status,city,regionName,lat,lon"
        var res = fetchJson(ipApi)
        // The first service reports failures in its body with status "fail", so a 200 alone is not
        // enough.
        if (res != null && res.optString("status") == "success") {
            return res
        }

        val ipApiCo = "https://ipapi.co/json/"
        res = fetchJson(ipApiCo)
        if (res != null && res.has("latitude")) {
            val mapped = JSONObject()
            mapped.put("lat", res.optDouble("latitude", 0.0))
            mapped.put("lon", res.optDouble("longitude", 0.0))
            mapped.put("city", res.optString("city", ""))
            return mapped
        }

        return null
    }

    fun getLocation(callback: (String) -> Unit) {
        val now = System.currentTimeMillis()
        // Fresh means less than 1,800,000 ms old. A cache hit runs the callback at once on the
        // caller's thread, not on mainHandler.
        if (cachedCity != null && (now - cachedAt) < 30L * 60L * 1000L) {
            callback(cachedCity!!)
            return
        }

        executor.execute(LocationTask(1, callback))
    }
}
