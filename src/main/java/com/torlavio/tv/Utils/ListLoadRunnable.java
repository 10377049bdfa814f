/*
 * Parses the list text held in cached, stores it in cacheFile and reports the categories on
 * AnimeListLoader.mainHandler. With useCacheOnError set, failures and empty results post nothing
 * at all. Without it, an empty result or any thrown error goes to onError instead.
 */
package com.torlavio.tv.Utils;

import android.util.Log;

import com.torlavio.tv.Category;

import java.io.File;
import java.util.List;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

public final class ListLoadRunnable implements Runnable {
    public final boolean useCacheOnError;
    public final File cacheFile;
    public final boolean forceRefresh;
    public final String cached;
    public final String url;
    public final Function1 onSuccess;
    public final Function1 onError;

    public ListLoadRunnable(boolean useCacheOnError, File cacheFile, boolean forceRefresh, String cached, String url, Function1 onSuccess, Function1 onError) {
        this.useCacheOnError = useCacheOnError;
        this.cacheFile = cacheFile;
        this.forceRefresh = forceRefresh;
        this.cached = cached;
        this.url = url;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public final void run() {
        String cachedText = "";
        try {
            // A failed read leaves cachedText empty, which turns off the unchanged-list shortcut
            // below.
            if (this.useCacheOnError && this.cacheFile.exists()) {
                try {
                    cachedText = FilesKt.readText(this.cacheFile, Charsets.UTF_8);
                } catch (Exception e) {
                }
            }

            // When the text equals the file's content and no refresh was forced, it returns
            // without posting any callback.
            if (!this.forceRefresh && this.useCacheOnError && cachedText.length() > 0 && cachedText.equals(this.cached)) {
                Log.d("ListLoaderUtils",
                        "Lista id\u00e9ntica a cach\u00e9, evitando recarga innecesaria de UI para URL: ".concat(this.url));
                return;
            }

            List<Category> categories = ProtobufListParser.INSTANCE.parseJson(this.cached);
            if (!categories.isEmpty()) {
                try {
                    // A failed cache write is only logged; the parsed categories are still
                    // delivered.
                    FilesKt.writeText(this.cacheFile, this.cached, Charsets.UTF_8);
                } catch (Exception e) {
                    Log.e("ListLoaderUtils", "Error guardando cach\u00e9: " + e.getMessage());
                }
                AnimeListLoader.mainHandler.post(new ListCallbackRunnable(this.onSuccess, categories, 1));
                return;
            }

            // With useCacheOnError set, an empty parse ends here with no callback.
            if (!this.useCacheOnError) {
                AnimeListLoader.mainHandler.post(new ListErrorRunnable(0, this.onError, null));
            }
        } catch (Throwable error) {
            Log.e("ListLoaderUtils", "Error parseando respuesta: " + error.getMessage(), error);
            if (!this.useCacheOnError) {
                AnimeListLoader.mainHandler.post(new ListErrorRunnable(29, this.onError, error));
            }
        }
    }
}
