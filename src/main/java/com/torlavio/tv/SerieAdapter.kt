package com.torlavio.tv

/**
 * One pager page per series category, each a grid of SerieCardAdapter.
 */
class SerieAdapter(categoryList: List<Category>) : CategoryPagerAdapter(categoryList, R.id.rvMediaGrid, 6, 3) {

    override fun cells() = SerieCardAdapter()

    companion object {
        // Kept in the companion, so the last chosen category outlives fragment and adapter
        // instances.
        @JvmField
        var lastSelectedCategory = 0
    }
}
