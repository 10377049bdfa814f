/*
 * Each page is a RecyclerView built in code, tagged with gridId and given its own cell adapter
 * from cells(). Binding chooses the column count by orientation and hands that page's category
 * items to its cells. setData swaps the whole category list and rebinds every page.
 */
package com.torlavio.tv

import android.content.res.Configuration
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.torlavio.tv.Utils.SafeGridLayoutManager

/**
 * One pager page per category of a tab, each a grid of that category's items. The subclass gives
 * the grid's id (the one MainActivity's focus lookup names), its columns and its cells.
 */
abstract class CategoryPagerAdapter(
    var categoryList: List<Category>,
    @IdRes val gridId: Int,
    private val landscapeColumns: Int,
    private val portraitColumns: Int
) : RecyclerView.Adapter<CategoryPagerAdapter.PageViewHolder>() {

    abstract fun cells(): ItemGridAdapter<*>

    fun setData(categoryList: List<Category>) {
        this.categoryList = categoryList
        notifyDataSetChanged()
    }

    class PageViewHolder(val grid: RecyclerView, val cells: ItemGridAdapter<*>) : RecyclerView.ViewHolder(grid)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val grid = RecyclerView(parent.context)
        /**
         * The id lets focus lookups such as GridCells.focusCurrentPage find this page's grid.
         */
        grid.id = gridId
        grid.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val cells = cells()
        grid.adapter = cells
        return PageViewHolder(grid, cells)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val context = holder.grid.context
        // For the anime and film pagers this is 6 in landscape and 3 in portrait; for sports 4 and
        // 2.
        val columns = if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) landscapeColumns else portraitColumns
        // A new layout manager is made only when there is none or its span differs. A page bound
        // at 3 and rebound after rotating to landscape gets a 6-column manager; a rebind at the
        // same span keeps the existing one.
        if ((holder.grid.layoutManager as? SafeGridLayoutManager)?.spanCount != columns) {
            holder.grid.layoutManager = SafeGridLayoutManager(context, columns)
        }
        // The items setter notifies the cell adapter, so the grid redraws with this category.
        holder.cells.items = categoryList[position].lista
    }

    override fun getItemCount() = categoryList.size
}
