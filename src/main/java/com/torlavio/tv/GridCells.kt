package com.torlavio.tv

import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.torlavio.tv.AdapterBuscador.FocusScaleListener

/**
 * What the tabs' grids (channels, events, posters) have in common: their items, and the image,
 * focus, key and first-item rules their dispatchers call.
 */
abstract class ItemGridAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var items: List<Channel> = emptyList()
        set(value) {
            // Any assignment redraws the whole grid, even when the same list is set again.
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size
}

object GridCells {
    fun loadImage(view: ImageView, url: String) {
        // An empty URL sets the placeholder directly, which also replaces a recycled cell's old
        // image.
        if (url.isNotEmpty()) Glide.with(view.context).load(url).placeholder(R.drawable.card_view_bg).into(view)
        else view.setImageResource(R.drawable.card_view_bg)
    }

    /** A focused cell grows by [scale] and lifts, and its title turns green. */
    fun focus(view: View, title: TextView, hasFocus: Boolean, scale: Float) {
        view.isSelected = hasFocus
        // Losing focus returns to scale 1 and no lift, so a cell never stays grown after focus
        // moves on.
        FocusScaleListener.scaleTo(view, if (hasFocus) scale else 1f, if (hasFocus) scale else 1f, if (hasFocus) 6f else 0f)
            .setDuration(120L).start()
        title.setTextColor(if (hasFocus) Color.parseColor("#00E676") else Color.WHITE)
    }

    /**
     * LEFT on the first column goes back to the navigation row, UP on the first row runs [up]; OK
     * clicks the cell.
     */
    fun onKey(position: Int, view: View, keyCode: Int, event: KeyEvent, up: () -> Unit): Boolean {
        // Only key-down is handled; key-up returns false and is left to the system.
        if (event.action != KeyEvent.ACTION_DOWN) return false
        // A view outside a grid counts as one column: every position is then in the first column
        // and only position 0 is in the first row.
        val columns = ((view.parent as? RecyclerView)?.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        return when (keyCode) {
            // With 4 columns, positions 0, 4 and 8 start a row and 0 to 3 form the first row; a
            // NO_POSITION of -1 counts as first row but not first column.
            KeyEvent.KEYCODE_DPAD_LEFT -> if (position % columns == 0) {
                (view.context as? MainActivity)?.restoreFocus()
                true
            } else false
            KeyEvent.KEYCODE_DPAD_UP -> if (position < columns) {
                up()
                true
            } else false
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> view.performClick()
            else -> false
        }
    }

    /**
     * The category strip of the tab that holds [view]: the nearest enclosing layout's, since the
     * hidden tabs keep theirs in the same window.
     */
    fun tabStrip(view: View): RecyclerView? = generateSequence(view.parent as? View) { it.parent as? View }
        .firstNotNullOfOrNull { it.findViewById(R.id.rvCategories) ?: it.findViewById<RecyclerView>(R.id.subCategoriesRecyclerView) }

    /** Focuses the first cell of the grid [gridId] on the pager's current page; false if there is none. */
    fun focusCurrentPage(viewPager: ViewPager2, @IdRes gridId: Int): Boolean {
        // ViewPager2's first child is its inner RecyclerView of pages.
        val pages = viewPager.getChildAt(0) as? RecyclerView ?: return false
        val grid = pages.findViewHolderForAdapterPosition(viewPager.currentItem)?.itemView
            ?.findViewById<RecyclerView>(gridId) ?: return false
        val cells = grid.adapter ?: return false
        focusFirst(grid, cells.itemCount)
        return true
    }

    fun focusFirst(recyclerView: RecyclerView, count: Int) {
        if (count == 0) return
        // When the first cell is not laid out yet, it tries once more from a posted message, after
        // pending layout.
        recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
            ?: recyclerView.post { recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus() }
    }
}
