/*
 * Runs one of several small UI or callback tasks chosen by kind. Each branch casts target and
 * argument to the types it expects, so the pair passed in must match the kind, or run throws
 * ClassCastException. Kinds 4 to 6 serve stream resolving: 4 pre-warms a cache entry, 5 turns a
 * cached entry into a StreamResult for one callback, and 6 hands a result to a list of waiting
 * callbacks. Any kind outside 0–8 falls to the last branch.
 */
package com.torlavio.tv.Utils

import android.content.Context
import android.util.Log
import androidx.mediarouter.media.MediaRouteProviderService
import androidx.recyclerview.widget.RecyclerView
import callbacks.DispatchCallback
import com.torlavio.tv.Channel
import java.util.ArrayList
import kotlin.jvm.internal.Ref

class DispatchRunnable(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val channel = target as Channel
                // Focus moves only when channel.temporada is not empty. A row that is not laid out
                // yet gives null, and nothing happens.
                if (channel.temporada.isNotEmpty()) {
                    val recyclerView = argument as RecyclerView
                    recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                }
            }

            1 -> (target as ResultCallback).invoke(argument as CallbackResult)

            2 -> {
                // The Ref is read when this runs, not when the runnable was built, so later writes
                // to it are seen.
                val ref = argument as Ref.ObjectRef<*>
                val value = ref.element
                (target as ResultCallback).invoke(value)
            }

            3 -> (target as (String) -> Any?).invoke(argument as String)

            4 -> {
                val context = target as Context?
                var x = argument as String
                try {
                    if (context != null && x.isNotEmpty()) {
                        // decryptAES2 returns plain URLs unchanged and an empty string on failure,
                        // so x keeps its original text unless decryption yields something.
                        try {
                            val dec = CryptoUtils.decryptAES2(context, x)
                            if (dec.isNotEmpty()) x = dec
                        } catch (ignored: Exception) {
                        }
                    }
                    if (YouTubeStreamResolver.canResolve(x)) {
                        val streamKey = x.trim()
                        val currentTime = System.currentTimeMillis()
                        val cacheEntry: CachedStream?
                        // 🔒 Sincronizado para lectura segura del caché estático
                        synchronized(YouTubeStreamResolver.cache) {
                            cacheEntry = YouTubeStreamResolver.cache[streamKey]
                        }
                        // An entry stays warm for 300000 ms. One cached 200000 ms ago is skipped,
                        // while one cached 300000 ms ago or earlier is resolved again.
                        val isAlreadyWarm = cacheEntry != null && (currentTime - (cacheEntry!!.timestamp)) < 300000L
                        if (!isAlreadyWarm) {
                            Log.d("YouTubeStreamResolver", "⚡ Pre-warming channel: $streamKey")
                            YouTubeStreamResolver.resolve(streamKey, DispatchCallback(7))
                        }
                    }
                } catch (e: Exception) {
                    Log.d("YouTubeStreamResolver", "Pre-warm notice: ${e.message}")
                }
            }

            5 -> {
                // Convierte la entrada en caché en el resultado que recibe el callback
                val r = argument as CachedStream
                val finalResult = StreamResult(
                    r.rawUrl,
                    r.isLive,
                    r.info,
                    r.imgUrl,
                    r.playbackUrl
                )
                (target as (StreamResult) -> Any?).invoke(finalResult)
            }

            6 -> {
                val finalResult = argument as StreamResult
                val ref = target as Ref.ObjectRef<*>
                val callbacks = ref.element as Iterable<(StreamResult) -> Any?>
                // Each callback is guarded on its own, so one that throws does not stop the others
                // from receiving the result.
                for (callback in callbacks) {
                    try {
                        callback.invoke(finalResult)
                    } catch (e: Exception) {
                        Log.e("YouTubeStreamResolver", "Error invocando callback: ${e.message}")
                    }
                }
            }

            7 -> {
                val r = argument as Runnable
                val target = target as g.k_2
                // target.a() runs in the finally block, so it is called even when r throws.
                try {
                    r.run()
                } finally {
                    target.a()
                }
            }

            8 -> {
                val target = target as w0.z
                // The code goes on only when remove returned an entry, and a null from the chained
                // lookup ends run early.
                if (target.k.remove(argument as String) != null) {
                    val g = target.l.a.d.g ?: return
                    val descriptorBundle = target.a(g)
                    MediaRouteProviderService.e(target.a, 5, 0, 0, descriptorBundle, null)
                }
            }

            else -> (target as R.a_2<ArrayList<*>>).accept(argument as ArrayList<*>)
        }
    }
}
