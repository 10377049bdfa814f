package com.torlavio.tv.Utils

/**
 * Cleans a text from a list feed for display and lookup: control and zero-width characters
 * (a BOM among them) go, runs of white space become one space, and the ends are trimmed.
 */
object TextCleaner {
    /**
     * Removes control characters except whitespace ones, so tabs and newlines survive to become
     * single spaces below.
     */
    private val invisible = Regex("[\\p{Cc}&&[^\\s]]|[\\u200B-\\u200D\\u2060\\uFEFF]")
    private val spaces = Regex("\\s+")

    @JvmStatic
    fun sanitize(text: String?): String {
        // Null and empty both give "".
        if (text.isNullOrEmpty()) return ""
        return text.replace(invisible, "").replace(spaces, " ").trim()
    }
}

fun String.sanitize(): String = TextCleaner.sanitize(this)
