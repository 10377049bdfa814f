/*
 * One suspend call fills the cache from disk if it is empty, then downloads the EPG JSON with
 * EpgManager's shared OkHttp client and parses it. It then overwrites the disk cache, records
 * lastSyncTime, and runs the registered callbacks on the main dispatcher. execute() blocks, so the
 * caller's dispatcher decides which thread waits on the network.
 */
package com.torlavio.tv.Utils

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

class EpgSyncTask(private val context: Context?) {
    suspend fun sync() {
        try {
            if (EpgManager.cache.isEmpty()) {
                // A null context throws here, and the outer catch ends the sync.
                EpgManager.loadCacheFromDisk(context!!)
            }

            val url = SecureEndpoints.getURL_EPG()
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "okhttp/4.12.0")
                .build()

            val client = EpgManager.httpClient
            val response = client.newCall(request).execute()
            // use closes the response on every path.
            response.use {
                if (response.isSuccessful) {
                    val body = response.body?.string()
                    if (!body.isNullOrEmpty()) {
                        // Parse errors are only logged inside parseEpgJson, so even a body that
                        // fails to parse is still saved to disk and the callbacks still run.
                        EpgManager.parseEpgJson(body)

                        // A null context throws here after parsing, which skips the disk write,
                        // lastSyncTime and the callbacks.
                        val ctx = context!!
                        try {
                            val cacheFile = File(ctx.cacheDir, "epg_local_cache.json")
                            cacheFile.writeText(body)
                        } catch (e: Exception) {
                            Log.e("EpgManager", "Error al guardar caché de EPG en disco: ${e.message}")
                        }

                        EpgManager.lastSyncTime = System.currentTimeMillis()
                        
                        withContext(Dispatchers.Main) {
                            EpgManager.callbacks.forEach { cb ->
                                try { cb.invoke() } catch (e: Exception) {}
                            }
                        }
                    }
                } else {
                    Log.w("EpgManager", "Respuesta no exitosa de EPG: ${response.code}")
                }
            }
        } catch (e: Exception) {
            Log.e("EpgManager", "Error al sincronizar EPG: ${e.message}")
        } finally {
            // This runs on every path, including exceptions, so the flag never stays set after a
            // sync.
            EpgManager.syncing = false
        }
    }
}
