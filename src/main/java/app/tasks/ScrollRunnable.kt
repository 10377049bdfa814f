/*
 * A Runnable that delivers position to a target whose type depends on kind. Kind 0 reports it to a
 * TypefaceCallback. Kinds 1 to 5 pass it to o0 on the rvSubCategories list of one of five fragment
 * types. Any other kind hands it to z on a SideSheetBehavior. Because target is cast per branch,
 * kind and target must be paired correctly at construction, or run throws.
 */
package app.tasks

import com.google.android.material.sidesheet.SideSheetBehavior
import com.torlavio.tv.AnimeFragment
import com.torlavio.tv.DeportesFragment
import com.torlavio.tv.MovieFragment
import com.torlavio.tv.SerieFragment
import com.torlavio.tv.TvFragment

class ScrollRunnable(
    val position: Int,
    val kind: Int,
    val target: Any,
) : Runnable {

    override fun run() {
        when (kind) {
            // There is no range check on this branch: the callback receives position as given,
            // negative values included.
            0 -> (target as TypefaceCallback).onTypefaceFailed(position)
            1 -> {
                val fragment = target as AnimeFragment
                try {
                    // A fragment that is not added, or whose check throws, ends the run without
                    // touching its list.
                    if (!fragment.isAdded) return
                } catch (e: Exception) { return }
                if (position >= 0) {
                    try {
                        // A null adapter counts as zero items, so the call below is skipped. With
                        // 4 items, positions 0 to 3 pass and 4 is dropped, and any exception from
                        // the call is swallowed.
                        val adapterCount = fragment.subCategoryAdapter?.itemCount ?: 0
                        if (position < adapterCount) {
                            fragment.rvSubCategories.o0(position)
                        }
                    } catch (e: Exception) {}
                }
            }
            // Kinds 2 to 5 repeat the kind 1 steps for their own fragment type, so a change to the
            // guards has to be made in all five branches.
            2 -> {
                val fragment = target as DeportesFragment
                try {
                    if (!fragment.isAdded) return
                } catch (e: Exception) { return }
                if (position >= 0) {
                    try {
                        val adapterCount = fragment.subCategoryAdapter?.itemCount ?: 0
                        if (position < adapterCount) {
                            fragment.rvSubCategories.o0(position)
                        }
                    } catch (e: Exception) {}
                }
            }
            3 -> {
                val fragment = target as MovieFragment
                try {
                    if (!fragment.isAdded) return
                } catch (e: Exception) { return }
                if (position >= 0) {
                    try {
                        val adapterCount = fragment.subCategoryAdapter?.itemCount ?: 0
                        if (position < adapterCount) {
                            fragment.rvSubCategories.o0(position)
                        }
                    } catch (e: Exception) {}
                }
            }
            4 -> {
                val fragment = target as SerieFragment
                try {
                    if (!fragment.isAdded) return
                } catch (e: Exception) { return }
                if (position >= 0) {
                    try {
                        val adapterCount = fragment.subCategoryAdapter?.itemCount ?: 0
                        if (position < adapterCount) {
                            fragment.rvSubCategories.o0(position)
                        }
                    } catch (e: Exception) {}
                }
            }
            5 -> {
                val fragment = target as TvFragment
                try {
                    if (!fragment.isAdded) return
                } catch (e: Exception) { return }
                if (position >= 0) {
                    try {
                        val adapterCount = fragment.subCategoryAdapter?.itemCount ?: 0
                        if (position < adapterCount) {
                            fragment.rvSubCategories.o0(position)
                        }
                    } catch (e: Exception) {}
                }
            }
            else -> {
                val behavior = target as SideSheetBehavior<*>
                // When p.get() yields null nothing is called; otherwise its value, position and
                // false are passed to z.
                behavior.p.get()?.let { view ->
                    behavior.z(view, position, false)
                }
            }
        }
    }
}
