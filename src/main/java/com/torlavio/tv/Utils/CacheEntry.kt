/*
 * Immutable value holding a stream URL, live flag, display details and timestamp.
 */
package com.torlavio.tv.Utils

data class CacheEntry(
    val streamUrl: String,
    val isLive: Boolean,
    val title: String,
    val author: String,
    val thumbnailUrl: String,
    val timestamp: Long
)
