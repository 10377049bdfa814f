/*
 * Runnable posted to finish a hero transition: kind 0 binds the item's text, updates the dots and
 * fades the info block back in, and any other kind loads the channel artwork and restores its
 * alpha and scale.
 */
package com.torlavio.tv

class HomeTvHeroRunnable(
    private val fragment: HomeTvFragment,
    private val item: HeroFeaturedItem,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // The isAdded check keeps the runnable from touching the fragment's views once it
                // is detached.
                if (fragment.isAdded) {
                    fragment.bindHero(item)
                    fragment.updateDots()
                    fragment.llHeroInfoContainer.apply {
                        animate().alpha(1f).translationY(0f).setDuration(240).start()
                    }
                }
            }
            else -> {
                if (fragment.isAdded) {
                    fragment.loadArtwork(item.channel)
                    fragment.ivHeroArtwork.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(240)
                        .start()
                }
            }
        }
    }
}
