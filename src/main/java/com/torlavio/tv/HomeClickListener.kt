/*
 * Handles hero-area clicks: mode 0 plays the hero item at heroIndex, other modes forward the click
 * to the hero play button.
 */
package com.torlavio.tv

import android.view.View

class HomeClickListener(private val homeTvFragment: HomeTvFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when(mode) {
            // With getOrNull, an empty list or out-of-range index does nothing.
            0 -> { homeTvFragment.heroItems.getOrNull(homeTvFragment.heroIndex)?.let { item -> homeTvFragment.playChannel(item.channel, item.sourceList) } }
            else -> homeTvFragment.btnHeroPlay.performClick()
        }
    }
}
