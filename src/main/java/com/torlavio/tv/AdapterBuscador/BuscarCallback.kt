/*
 * Performs one of three completion actions, chosen by the `kind` given at construction, and casts
 * `first`, `second` and the invoked value to the types that action expects. A mismatched type
 * throws ClassCastException. Kind 0 treats the value as a list of categories, `first` as the
 * `BuscarActivity` and `second` as the query. It submits indexing work to the activity's
 * `searchExecutor` and returns Unit. Kind 1 and all other kinds pass the three values to
 * `HandlerContext.E` and `FutureKt.b` and return their result.
 */
package com.torlavio.tv.AdapterBuscador

import F2.l_2
import android.util.Log
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.android.HandlerContext
import kotlinx.coroutines.android.`HandlerContext$scheduleResumeAfterDelay$$inlined$Runnable$1`
import kotlinx.coroutines.future.FutureKt

// ─────────────────────────────────────────────────────────────────────────────
// Callback compartido según tipo:
// - 0: indexa en segundo plano las categorías recibidas (searchExecutor)
// - 1 y 2: finalización de tareas de corrutinas
// ─────────────────────────────────────────────────────────────────────────────
class BuscarCallback(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?
) : l_2 {

    override fun invoke(o: Any?): Any? {
        return when (kind) {
            0 -> {
                // The query may be null; only the list and activity casts are non-null.
                val query = second as String?
                val categorias = o as List<*>
                val activity = first as BuscarActivity
                // Work is submitted only while the activity is alive.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val service = activity.searchExecutor
                    if (!service.isShutdown) {
                        // The executor can still reject the task if it shuts down between the
                        // isShutdown check and execute, so the rejection is logged rather than
                        // thrown.
                        try {
                            service.execute(androidx.emoji2.text.l_2(activity, query, categorias, 8))
                        } catch (e: Exception) {
                            Log.w("BuscarActivity", "searchExecutor rechazo la indexacion: " + e.message)
                        }
                    }
                }
                Unit
            }
            1 -> HandlerContext.E(
                first as HandlerContext,
                second as `HandlerContext$scheduleResumeAfterDelay$$inlined$Runnable$1`,
                o as Throwable?
            )
            else -> FutureKt.b(first as CompletableFuture<*>, second as Deferred<*>, o as Throwable?)
        }
    }
}
