package com.torlavio.tv

/**
 * One pager page per league, each a grid of DeportesEventAdapter.
 */
class DeportesAdapter(categoryList: List<Category>) : CategoryPagerAdapter(categoryList, R.id.rvChannels, 4, 2) {

    override fun cells() = DeportesEventAdapter()

    companion object {
        // Static, so the sports tab's last league outlives this adapter.
        @JvmField
        var lastSelectedCategory = 0
    }
}
