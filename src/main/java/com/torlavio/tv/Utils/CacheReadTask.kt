package com.torlavio.tv.Utils

import android.content.Context
import android.util.Log
import com.torlavio.tv.Category
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reads a cached list on the loader's executor: a list that parses goes to onLoaded at once, an
 * empty or unreadable file is deleted, and the list is then fetched again in the background, with
 * errors kept quiet since the cache already answered.
 */
class CacheReadTask(
    private val fileToLoad: File,
    private val archiveHandled: AtomicBoolean,
    context: Context,
    private val listId: String,
    private val onLoaded: (List<Category>) -> Unit,
    private val onError: (String) -> Unit,
) : Runnable {
    override fun run() {
        try {
            val parsedList = ProtobufListParser.parse(fileToLoad)
            if (parsedList.isNotEmpty()) {
                // Marks the cache as having answered. It is set on this thread before onLoaded is
                // posted.
                archiveHandled.set(true)
                AnimeListLoader.mainHandler.post(
                    ListCallbackRunnable(onLoaded, parsedList, 0),
                )
            } else {
                fileToLoad.delete()
            }
        } catch (error: Throwable) {
            // Any Throwable, parse errors included, treats the file as unreadable.
            Log.e("ListLoaderUtils", "Error leyendo caché existente: ${error.message}")
            fileToLoad.delete()
        }
        // Runs after every outcome: a valid cache is still refreshed, and a deleted one is
        // replaced.
        AnimeListLoader.startDownload(onLoaded, onError, fileToLoad, listId, true, false)
    }
}
