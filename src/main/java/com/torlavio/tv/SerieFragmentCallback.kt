package com.torlavio.tv

import android.widget.Toast

/**
 * Dispatches on kind: 0 takes the loaded category list, 1 handles a load failure, and any other
 * value takes a tapped sub-category position.
 */
class SerieFragmentCallback(private val fragment: SerieFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        when (kind) {
            0 -> {
                val loadedCategories = obj as List<Category>
                // Results can arrive after the fragment is detached, so they are dropped unless it
                // is still added and has a context.
                if (fragment.isAdded && fragment.context != null) {
                    fragment.categories = loadedCategories
                    val categoryNames = loadedCategories.map { it.name }
                    // Kind 2 routes sub-category taps back into this class as position callbacks.
                    val subCategoryAdapter = SubCategoryAdapter(categoryNames, SerieFragmentCallback(fragment, 2), fragment::focusFirstSerie)
                    fragment.subCategoryAdapter = subCategoryAdapter
                    fragment.rvSubCategories.adapter = subCategoryAdapter
                    if (fragment.categories.isNotEmpty()) {
                        fragment.mainAdapter.setData(fragment.categories)
                        val size = fragment.categories.size
                        // A valid saved index wins; otherwise the shared last selection is clamped
                        // to the list, e.g. 7 with 3 categories gives 2.
                        val restoredIndex = if (fragment.selectedIndex in 0 until size) fragment.selectedIndex else SerieAdapter.lastSelectedCategory.coerceIn(0, fragment.categories.size - 1)
                        fragment.viewPager.setCurrentItem(restoredIndex, false)
                        fragment.subCategoryAdapter?.updateSelection(restoredIndex)
                    }
                }
            }
            1 -> {
                if (fragment.isAdded && fragment.context != null) {
                    if (fragment.categories.isEmpty()) {
                        // The error toast shows only when nothing was loaded before, so a failed
                        // refresh keeps the old list without a message.
                        Toast.makeText(fragment.requireContext(), "Error al cargar la lista de series.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            else -> {
                val position = obj as Int
                // Out-of-range positions are ignored so the pager never gets an index it has no
                // page for.
                if (position >= 0 && position < fragment.categories.size) {
                    fragment.selectedIndex = position
                    fragment.viewPager.setCurrentItem(position, false)
                }
            }
        }
    }
}
