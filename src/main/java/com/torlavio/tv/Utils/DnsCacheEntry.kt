/*
 * Pairs a list of resolved addresses with a single timestamp value.
 */
package com.torlavio.tv.Utils

import java.net.InetAddress

data class DnsCacheEntry(
    val addresses: List<InetAddress>,
    val timestamp: Long
)
