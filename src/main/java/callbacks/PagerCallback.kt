package callbacks

import androidx.viewpager2.widget.ViewPager2
import com.torlavio.tv.TVAdapter
import com.torlavio.tv.TvFragment

/**
 * Keeps a tab's category strip in step with its pager: the page shown becomes the selected and
 * remembered category. Kind 6 is the TV tab.
 */
class PagerCallback(private val fragment: Any, private val kind: Int) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        // Every kind takes this branch, so the fragment must be a TvFragment or the cast throws.
        when (kind) {
            else -> with(fragment as TvFragment) {
                selectedIndex = position
                // The static keeps the last category beyond this fragment's life.
                TVAdapter.lastSelectedCategory = position
                subCategoryAdapter?.updateSelection(position)
                rvSubCategories.smoothScrollToPosition(position)
            }
        }
    }
}
