package com.torlavio.tv

/**
 * One pager page per anime category, each a grid of AnimeCardAdapter.
 */
class AnimeAdapter(categoryList: List<Category>) : CategoryPagerAdapter(categoryList, R.id.rvMovieGrid, 6, 3) {

    override fun cells() = AnimeCardAdapter()

    companion object {
        // Static, so the anime tab's last category outlives this adapter.
        @JvmField
        var lastSelectedCategory = 0
    }
}
