/*
 * Passes the results of the TV channel list load and of sub-category taps into TvFragment, with
 * mode choosing the branch. Mode 0 stores the categories, builds a SubCategoryAdapter that reports
 * taps to a new instance of this class in mode 2, and opens the first page. Mode 1 handles a
 * failed load, and the else branch moves the ViewPager to a tapped Int index.
 */
package com.torlavio.tv

import android.widget.Toast

/**
 * Mode 0 receives the loaded categories, 1 reports a load failure, any other value receives a tapped
 * sub-category index.
 */
class TvFragmentCallback(private val fragment: TvFragment, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        when (mode) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val result = data as List<Category>
                with(fragment) {
                    // Returning here keeps a load that finishes after the fragment detached from
                    // touching its views or context.
                    if (!isAdded || context == null) return
                    channelList = result
                    val subCategoryNames = ArrayList<String>(result.size)
                    for (category in result) subCategoryNames.add(category.name)

                    subCategoryAdapter = SubCategoryAdapter(
                        subCategoryNames,
                        TvFragmentCallback(this, 2),
                        ::focusFirstChannel
                    )
                    rvSubCategories.adapter = subCategoryAdapter

                    // An empty list is only shown as empty sub-categories, since clamping into 0
                    // to -1 would throw.
                    if (channelList.isNotEmpty()) {
                        mainAdapter.setData(channelList)
                        val size = channelList.size
                        val defaultIndex = TVAdapter.lastSelectedCategory.coerceIn(0, size - 1)
                        // A stored selectedIndex that is still in range takes priority over the
                        // shared TVAdapter default, e.g. a default of -2 is clamped to 0.
                        val index = if (selectedIndex >= 0 && selectedIndex < size) selectedIndex else defaultIndex
                        viewPager.setCurrentItem(index, false)
                        subCategoryAdapter?.updateSelection(index)
                    }
                }
            }
            1 -> with(fragment) {
                if (!isAdded || context == null) return
                // A failed refresh after a successful load stays silent, because the toast needs
                // an empty channelList.
                if (channelList.isEmpty())
                    Toast.makeText(requireContext(), "Error al cargar la lista de canales.", Toast.LENGTH_SHORT).show()
            }
            else -> {
                val index = data as Int
                // Only valid indices are kept in selectedIndex, which the next mode 0 load reuses
                // to reopen the same page.
                if (index >= 0 && index < fragment.channelList.size) {
                    with(fragment) {
                        selectedIndex = index
                        viewPager.setCurrentItem(index, false)
                    }
                }
            }
        }
    }
}
