/*
 * Handles the result of an asynchronous OkHttp list request. On either outcome it first removes
 * requestKey from AnimeListLoader.inFlightUrls. Failures post a ListErrorRunnable to the main
 * handler, but only when notifyErrors is false. A usable body goes to ListLoadRunnable on
 * AnimeListLoader.ioExecutor.
 */
package com.torlavio.tv.Utils

import android.util.Log
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import com.torlavio.tv.Category

class ListResponseCallback(
    private val errorCallback: (String) -> Unit,
    private val successCallback: (List<Category>) -> Unit,
    private val cacheFile: File,
    private val requestKey: String,
    private val notifyErrors: Boolean,
    private val saveToCache: Boolean
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // The key is cleared before anything else so the same URL can be requested again even
        // after an error.
        AnimeListLoader.inFlightUrls.remove(requestKey)
        Log.e("ListLoaderUtils", "Error de red en OkHttp: ${e.message}", e)
        if (!notifyErrors) {
            AnimeListLoader.mainHandler.post(ListErrorRunnable(28, errorCallback, e))
        }
    }

    override fun onResponse(call: Call, response: Response) {
        AnimeListLoader.inFlightUrls.remove(requestKey)
        val json = response.body?.string()
        // An HTTP error and a blank body are handled the same way, and neither reaches the loader.
        if (!response.isSuccessful || json.isNullOrBlank()) {
            if (!notifyErrors) {
                AnimeListLoader.mainHandler.post(ListErrorRunnable(27, errorCallback, response))
            }
            return
        }
        // The body has already been read into a string, so parsing and caching run on the IO
        // executor instead of OkHttp's callback thread.
        AnimeListLoader.ioExecutor.execute(ListLoadRunnable(notifyErrors, cacheFile, saveToCache, json, requestKey, successCallback, errorCallback))
    }
}
