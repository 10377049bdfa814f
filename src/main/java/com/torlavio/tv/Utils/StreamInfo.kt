/*
 * Immutable stream description. The title-only constructor leaves the URL, author and thumbnail
 * empty and sets isLive to false.
 */
package com.torlavio.tv.Utils

data class StreamInfo(
    val streamUrl: String,
    val isLive: Boolean,
    val title: String,
    val author: String,
    val thumbnailUrl: String
) {

    constructor(title: String) : this("", false, title, "", "")

    override fun toString(): String =
        "YouTubeStreamInfo(streamUrl=$streamUrl, isLive=$isLive, title=$title, author=$author, thumbnailUrl=$thumbnailUrl)"
}
