package com.torlavio.tv

/**
 * One pager page per film category, each a grid of MovieCardAdapter.
 */
class MovieAdapter(categoryList: List<Category>) : CategoryPagerAdapter(categoryList, R.id.rvMovieGrid, 6, 3) {

    /**
     * Each page gets its own new adapter of film cards.
     */
    override fun cells() = MovieCardAdapter()

    companion object {
        // Shared by every instance, so the chosen category outlives one fragment.
        @JvmField
        var lastSelectedCategory = 0
    }
}
