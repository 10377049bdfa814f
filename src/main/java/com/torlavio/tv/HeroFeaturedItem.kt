/*
 * Carries one featured hero card: its channel, source list, display text, badge and VOD flag.
 */
package com.torlavio.tv

data class HeroFeaturedItem(
    val channel: Channel,
    val sourceList: ArrayList<Channel>,
    val title: String,
    val subtitle: String,
    val description: String,
    val badgeText: String,
    val badgeColor: String,
    val isVod: Boolean = false
)
