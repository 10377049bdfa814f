/*
 * Holds one chosen TMDB match as display-ready strings, including full image URLs.
 */
package com.torlavio.tv.Utils

data class TmdbItem(
    val title: String,
    val overview: String,
    val posterUrl: String,
    val backdropUrl: String,
    val rating: String,
    val year: String,
    val mediaType: String
)
