/*
 * Applies category results and sub-category taps to a MovieFragment, with mode picking the branch:
 * 0 installs the loaded list and selects a starting page, 1 shows an error toast only if nothing
 * was loaded, and any other value takes its argument as the tapped index. Modes 0 and 1 need the
 * fragment to be added and to have a context.
 */
package com.torlavio.tv

import android.widget.Toast

class MovieFragmentListener(
    private val fragment: MovieFragment,
    private val mode: Int
) : Function1<Any?, Unit> {

    override fun invoke(param1: Any?) {
        when (mode) {
            0 -> {
                val result = param1 as List<Category>
                if (fragment.isAdded && fragment.context != null) {
                    fragment.categories = result
                    val names = result.map { it.name }
                    // Taps from the strip come back through a mode-2 instance, that is the else
                    // branch, as an Int index.
                    val adapter =
                        SubCategoryAdapter(names, MovieFragmentListener(fragment, 2), fragment::getCurrentCategoryPosition)
                    fragment.subCategoryAdapter = adapter
                    fragment.rvSubCategories.adapter = adapter
                    // Without this guard, size - 1 would be -1 and coerceIn would throw on an
                    // empty list. For example, 3 categories with currentPosition -1 and
                    // lastSelectedCategory 5 give page 2.
                    if (fragment.categories.isNotEmpty()) {
                        fragment.mainAdapter.setData(fragment.categories)
                        // Falls back to the last selected category when the saved position is out of range
                        val initialPosition =
                            fragment.currentPosition.takeIf { it >= 0 && it < fragment.categories.size }
                                ?: MovieAdapter.lastSelectedCategory.coerceIn(0, fragment.categories.size - 1)
                        fragment.viewPager.setCurrentItem(initialPosition, false)
                        fragment.subCategoryAdapter?.updateSelection(initialPosition)
                    }
                }
                return
            }

            1 -> {
                if (fragment.isAdded && fragment.context != null && fragment.categories.isEmpty()) {
                    Toast.makeText(
                        fragment.requireContext(),
                        "Error al cargar la lista de películas.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return
            }

            else -> {
                val index = param1 as Int
                // Indexes outside 0 until size are ignored, and a non-Int argument makes the cast
                // above throw.
                if (index in 0..<fragment.categories.size) {
                    fragment.currentPosition = index
                    fragment.viewPager.setCurrentItem(index, false)
                }
                return
            }
        }
    }
}
