package com.torlavio.tv

/**
 * The sports tab: the session's `deportes_tv` list of leagues, with DeportesFragmentListener
 * taking the answer.
 */
class DeportesFragment : CategoryTabFragment("deportes_tv") {

    override fun pager() = DeportesAdapter(categories)

    override fun callback(mode: Int) = DeportesFragmentListener(this, mode)

    override fun remember(position: Int) {
        DeportesAdapter.lastSelectedCategory = position
    }

    /**
     * Focuses the first event of the shown league; false when no such cell exists.
     */
    fun getCurrentCategoryPosition() = focusFirstCell()
}
