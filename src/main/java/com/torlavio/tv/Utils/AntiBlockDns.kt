package com.torlavio.tv.Utils

import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap

/**
 * The system resolver with a memory of its answers: a fresh answer (under ten minutes old) is
 * reused, and when the system resolver fails, as it does when a network blocks the name, the last
 * addresses it gave are used instead.
 */
object AntiBlockDns : Dns {
    private const val FRESH_MS = 10 * 60 * 1000L
    private val cache = ConcurrentHashMap<String, DnsCacheEntry>()

    override fun lookup(hostname: String): List<InetAddress> {
        val now = System.currentTimeMillis()
        val known = cache[hostname]
        // A fresh hit skips the system lookup. Example: an entry stored at 0 ms is reused up to
        // 599 999 ms.
        if (known != null && now - known.timestamp < FRESH_MS) return known.addresses
        val addresses = try {
            Dns.SYSTEM.lookup(hostname)
        } catch (e: UnknownHostException) {
            // Only UnknownHostException falls back. With no earlier answer, the failure
            // propagates.
            known?.addresses ?: throw e
        }
        // A stale fallback is restamped too, so it counts as fresh for ten more minutes.
        cache[hostname] = DnsCacheEntry(addresses, now)
        return addresses
    }
}
