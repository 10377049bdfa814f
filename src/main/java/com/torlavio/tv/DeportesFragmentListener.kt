/*
 * Applies category-loading results and sub-category taps to a DeportesFragment, with mode choosing
 * the branch: 0 installs a loaded list, 1 reports a failed load, and any other value takes its
 * argument as a tapped index. Modes 0 and 1 do nothing once the fragment is detached or has no
 * context.
 */
package com.torlavio.tv

import android.widget.Toast

class DeportesFragmentListener(
    private val fragment: DeportesFragment,
    private val mode: Int
) : Function1<Any?, Unit> {

    override fun invoke(param1: Any?) {
        when (mode) {
            0 -> {
                val result = param1 as List<Category>
                if (fragment.isAdded && fragment.context != null) {
                    fragment.categories = result
                    val names = result.map { it.name }
                    // The tap callback is a new instance in mode 2, which lands in the else
                    // branch, so each tap comes back here as an Int position.
                    val adapter =
                        SubCategoryAdapter(names, DeportesFragmentListener(fragment, 2), fragment::getCurrentCategoryPosition)
                    fragment.subCategoryAdapter = adapter
                    fragment.rvSubCategories.adapter = adapter
                    // This guard keeps coerceIn valid, because with an empty list the upper bound
                    // would be -1 and coerceIn would throw. With 5 categories and currentPosition
                    // 7, a lastSelectedCategory of 9 becomes 4.
                    if (fragment.categories.isNotEmpty()) {
                        fragment.mainAdapter.setData(fragment.categories)
                        // Falls back to the last selected category when the saved position is out of range
                        val initialPosition =
                            fragment.currentPosition.takeIf { it >= 0 && it < fragment.categories.size }
                                ?: DeportesAdapter.lastSelectedCategory.coerceIn(0, fragment.categories.size - 1)
                        fragment.viewPager.setCurrentItem(initialPosition, false)
                        fragment.subCategoryAdapter?.updateSelection(initialPosition)
                    }
                }
                return
            }

            1 -> {
                if (fragment.isAdded && fragment.context != null) {
                    if (fragment.categories.isEmpty()) {
                        Toast.makeText(
                            fragment.requireContext(),
                            "Error al cargar la lista de deportes.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                return
            }

            else -> {
                val position = param1 as Int
                // Out-of-range indexes are ignored, leaving currentPosition and the pager as they
                // were.
                if (position in 0..<fragment.categories.size) {
                    fragment.currentPosition = position
                    fragment.viewPager.setCurrentItem(position, false)
                }
                return
            }
        }
    }
}
