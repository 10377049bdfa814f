package com.torlavio.tv.Utils

import java.net.InetAddress

data class CacheEntry(
    val addresses: List<InetAddress>,
    val timestamp: Long
)
