package com.torlavio.tv.AdapterBuscador

import android.util.Log
import com.google.android.gms.tasks.CancellationTokenSource
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.future.FutureKt
import kotlinx.coroutines.internal.ExceptionsConstructorKt
import kotlinx.coroutines.tasks.TasksKt

class DispatchFunction(
    val target: Any?,
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(s: Any?): Any? = when (kind) {
        0 -> {
            val errorMsg = s as String
            Log.e("BuscarActivity", "Error cargando lista de URL: " + (target as String) + " -> " + errorMsg)
            Unit
        }
        1 -> FutureKt.a(target as CompletableFuture<*>, s as Throwable?)
        2 -> ExceptionsConstructorKt.b(target as (Throwable) -> Throwable?, s as Throwable?)
        3 -> TasksKt.c(target as CancellationTokenSource, s as Throwable?)
        else -> if (s === target) "(this Collection)" else s.toString()
    }
}
