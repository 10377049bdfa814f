package com.torlavio.tv

import java.util.concurrent.CountDownLatch

/**
 * Counts the latch down once per call, whatever the result. The cast checks that kind 0 gets a
 * list and other kinds get a string.
 */
class LatchCallback(private val latch: CountDownLatch, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        when (kind) {
            0 -> {
                val data = obj as List<*>
                latch.countDown()
            }
            else -> {
                val data = obj as String
                latch.countDown()
            }
        }
    }
}
