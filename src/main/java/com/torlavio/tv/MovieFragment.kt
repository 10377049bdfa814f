package com.torlavio.tv

/**
 * The films tab: the session's `movies_tv` list, with MovieFragmentListener taking the answer.
 */
class MovieFragment : CategoryTabFragment("movies_tv") {

    /**
     * The categories loaded for movies_tv feed the pager.
     */
    override fun pager() = MovieAdapter(categories)

    override fun callback(mode: Int) = MovieFragmentListener(this, mode)

    /**
     * Kept in MovieAdapter's shared field, so the choice outlives this fragment.
     */
    override fun remember(position: Int) {
        MovieAdapter.lastSelectedCategory = position
    }

    fun getCurrentCategoryPosition() = focusFirstCell()
}
