package com.torlavio.tv

/**
 * The series tab: the session's `series_tv` list, with SerieFragmentCallback taking the answer.
 */
class SerieFragment : CategoryTabFragment("series_tv") {

    /**
     * Another name for currentPosition. Reading or writing either touches the same value.
     */
    var selectedIndex: Int
        get() = currentPosition
        set(value) {
            currentPosition = value
        }

    override fun pager() = SerieAdapter(categories)

    override fun callback(mode: Int) = SerieFragmentCallback(this, mode)

    /**
     * Stored in SerieAdapter's companion, so the choice outlives this fragment.
     */
    override fun remember(position: Int) {
        SerieAdapter.lastSelectedCategory = position
    }

    fun focusFirstSerie() = focusFirstCell()
}
