/*
 * Single callback whose kind picks what happens to its argument: focus the hero play button,
 * scroll a row to a position, scroll the page to its origin, or rebuild the sports or live row
 * from categories. Each rebuild flattens the categories into the fragment's list, drops adult
 * items, shows the first 30 and refreshes the hero list.
 */
package com.torlavio.tv

class HomeTvFragmentUpdater(
    private val fragment: HomeTvFragment,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(argument: Any?) {
        when (kind) {
            0 -> {
                @Suppress("UNUSED_VARIABLE") val count = argument as Int
                fragment.btnHeroPlay.requestFocus()
            }
            1 -> fragment.scrollToAndFocus(fragment.rvSports, argument as Int)
            2 -> {
                @Suppress("UNUSED_VARIABLE") val count = argument as Int
                // Scroll back to the top-left corner
                fragment.scrollHomeTv.smoothScrollBy(
                    -fragment.scrollHomeTv.scrollX,
                    -fragment.scrollHomeTv.scrollY
                )
            }
            3 -> fragment.scrollToAndFocus(fragment.rvLiveChannels, argument as Int)
            4 -> {
                val categories = argument as List<Category>
                if (fragment.isAdded && fragment.context != null) {
                    val items = fragment.sportChannels
                    // Clearing first makes the fragment's list a replacement, not an append, so
                    // repeated deliveries don't duplicate channels.
                    items.clear()
                    categories.forEach { category ->
                        items.addAll(category.lista)
                    }
                    val filtered = ArrayList<Channel>()
                    for (item in items) {
                        if (!HomeTvFragment.isAdultContent(item)) {
                            filtered.add(item)
                        }
                    }
                    // take(30) caps the row after filtering: with 45 channels and 5 adult ones, 40
                    // remain and the first 30 are shown, while sportChannels keeps all 45.
                    fragment.sportsAdapter?.updateData(filtered.take(30))
                    fragment.refreshHeroList()
                }
            }
            else -> {
                val categories = argument as List<Category>
                if (fragment.isAdded && fragment.context != null) {
                    val items = fragment.liveChannels
                    items.clear()
                    categories.forEach { category ->
                        items.addAll(category.lista)
                    }
                    val filtered = ArrayList<Channel>()
                    for (item in items) {
                        if (!HomeTvFragment.isAdultContent(item)) {
                            filtered.add(item)
                        }
                    }
                    fragment.liveChannelAdapter?.updateData(filtered.take(30))
                    fragment.refreshHeroList()
                }
            }
        }
    }
}
