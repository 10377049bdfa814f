/*
 * Grid layout manager that computes directional focus moves itself from adapter positions and
 * catches exceptions from scrolling, layout and focus search. onInterceptFocusSearch runs at the
 * start of RecyclerView's focus search and resolves moves whose target view is already attached;
 * returning null lets the normal search continue. If that search fails, onFocusSearchFailed
 * repeats the same row and column arithmetic but scrolls to the target first. Both keep focus at
 * the right edge and on the bottom row, and from the top row send focus to a tabs list or a header
 * control in the root view.
 */
package com.torlavio.tv.Utils

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlavio.tv.R

open class SafeGridLayoutManager : GridLayoutManager {

    constructor(context: Context, spanCount: Int) : super(context, spanCount)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Returning false makes RecyclerView skip the pre-layout pass used for predictive item
     * animations.
     */
    final override fun supportsPredictiveItemAnimations(): Boolean = false

    /**
     * Return values mean: null lets the default search proceed, focused keeps focus in place, and
     * any other view becomes the target.
     */
    final override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
        try {
            val position = getPosition(focused)
            // -1 means the view has no adapter position; null then defers to the default search.
            if (position == -1 || itemCount <= 0) return null

            // Keeps the division and modulo below from failing when the span count is below 1.
            val effectiveSpanCount = if (spanCount < 1) 1 else spanCount
            val count = itemCount
            // Ceiling division: with 10 items and 3 spans, totalRows = 9/3+1 = 4, lastPos = 9 and
            // lastRowStart = 9, so only position 9 is on the last row.
            val totalRows = (count - 1) / effectiveSpanCount + 1
            val lastPos = count - 1
            val lastRowStart = (totalRows - 1) * effectiveSpanCount

            when (direction) {
                View.FOCUS_UP -> {
                    // From the top row, leave the grid for the tab strip or a header control
                    if (position < effectiveSpanCount) {
                        // The lookup order sets the priority among header ids, and the first one
                        // found wins. A visible, non-empty tabs list still takes precedence over
                        // any header.
                        var header = focused.rootView.findViewById<View>(R.id.close_button_layout_live)
                        if (header == null) header = focused.rootView.findViewById(R.id.close_button_layout)
                        if (header == null) header = focused.rootView.findViewById(R.id.spinner_rating)
                        if (header == null) header = focused.rootView.findViewById(R.id.searchMenuButton)

                        val tabs = focused.rootView.findViewById<RecyclerView>(R.id.tabs)
                        if (tabs != null && tabs.isShown && tabs.childCount > 0) {
                            // Prefers the tab that already holds focus, then the first tab child,
                            // then the tabs list itself.
                            return tabs.findFocus() ?: tabs.getChildAt(0) ?: tabs
                        }

                        if (header != null && header.isShown) return header
                        // Null lets the default search pick a target above the grid.
                        return null
                    }
                    val targetPos = position - effectiveSpanCount
                    // Null when the row above is not attached, which defers to the default search.
                    return findViewByPosition(targetPos)
                }
                View.FOCUS_DOWN -> {
                    // Focus stays put on the bottom row.
                    if (position >= lastRowStart) return focused
                    // min clamps a move into a partial last row: with 10 items and 3 spans, moving
                    // down from 7 gives min(10, 9) = 9.
                    val targetPos = Math.min(position + effectiveSpanCount, lastPos)
                    return findViewByPosition(targetPos)
                }
                View.FOCUS_LEFT -> {
                    // In the left column, null lets the default search leave the grid to the left.
                    if (position % effectiveSpanCount == 0) return null
                    val targetPos = position - 1
                    return findViewByPosition(targetPos)
                }
                View.FOCUS_RIGHT -> {
                    // Keep focus at the end of a row or on the last item
                    if (position >= lastPos) return focused
                    val targetPos = position + 1
                    // A target at a multiple of the span count starts the next row, so the right
                    // edge keeps focus: with 3 spans, moving right from 5 gives 6, and focus stays
                    // on 5.
                    if (targetPos % effectiveSpanCount == 0) return focused
                    return findViewByPosition(targetPos)
                }
            }
            // Other directions, such as FOCUS_FORWARD, use the default search.
            return null
        } catch (e: Exception) {
            // Any exception keeps focus on the current view instead of propagating.
            Log.e("SafeGridLayoutManager", "Prevented focus search crash: ${e.message}")
            return focused
        }
    }

    /**
     * Called when RecyclerView's own search finds no target. It applies the same rules as
     * onInterceptFocusSearch, but scrolls toward the target before looking it up.
     */
    final override fun onFocusSearchFailed(focused: View, direction: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): View? {
        try {
            val position = getPosition(focused)
            if (position == -1 || itemCount <= 0) {
                return super.onFocusSearchFailed(focused, direction, recycler, state)
            }
            
            val effectiveSpanCount = if (spanCount < 1) 1 else spanCount
            val count = itemCount
            val totalRows = (count - 1) / effectiveSpanCount + 1
            val lastPos = count - 1
            val lastRowStart = (totalRows - 1) * effectiveSpanCount
            
            return when (direction) {
                View.FOCUS_UP -> {
                    if (position < effectiveSpanCount) {
                        // Same header and tabs priority as in onInterceptFocusSearch.
                        var header = focused!!.rootView.findViewById<View>(R.id.close_button_layout_live)
                        if (header == null) header = focused!!.rootView.findViewById(R.id.close_button_layout)
                        if (header == null) header = focused!!.rootView.findViewById(R.id.spinner_rating)
                        if (header == null) header = focused!!.rootView.findViewById(R.id.searchMenuButton)

                        val tabs = focused!!.rootView.findViewById<RecyclerView>(R.id.tabs)
                        if (tabs != null && tabs.isShown && tabs.childCount > 0) {
                            return tabs.findFocus() ?: tabs.getChildAt(0) ?: tabs
                        }

                        if (header != null && header.isShown) return header
                        null
                    } else {
                        val targetPos = position - effectiveSpanCount
                        // scrollToPosition only requests a layout, so findViewByPosition may still
                        // return null here; GridLayoutManager's own handling covers that case.
                        scrollToPosition(targetPos)
                        findViewByPosition(targetPos) ?: super.onFocusSearchFailed(focused, direction, recycler, state)
                    }
                }
                View.FOCUS_DOWN -> {
                    if (position >= lastRowStart) {
                        focused
                    } else {
                        val targetPos = Math.min(position + effectiveSpanCount, lastPos)
                        scrollToPosition(targetPos)
                        findViewByPosition(targetPos) ?: super.onFocusSearchFailed(focused, direction, recycler, state)
                    }
                }
                View.FOCUS_LEFT -> {
                    if (position % effectiveSpanCount == 0) {
                        // Null from this method means no view receives focus to the left.
                        null 
                    } else {
                        val targetPos = position - 1
                        scrollToPosition(targetPos)
                        findViewByPosition(targetPos) ?: super.onFocusSearchFailed(focused, direction, recycler, state)
                    }
                }
                View.FOCUS_RIGHT -> {
                    if (position >= lastPos) {
                        focused
                    } else {
                        val targetPos = position + 1
                        if (targetPos % effectiveSpanCount == 0) {
                            focused
                        } else {
                            scrollToPosition(targetPos)
                            findViewByPosition(targetPos) ?: super.onFocusSearchFailed(focused, direction, recycler, state)
                        }
                    }
                }
                else -> super.onFocusSearchFailed(focused, direction, recycler, state)
            }
        } catch (e: Exception) {
            // After a caught exception, the method returns null, whereas onInterceptFocusSearch
            // keeps focus on the current view.
            Log.e("SafeGridLayoutManager", "Prevented focus search failed crash: ${e.message}")
        }
        return null
    }

    /**
     * When the superclass throws, this reports 0 pixels consumed, so RecyclerView treats the
     * scroll as having moved nothing.
     */
    final override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return try {
            super.scrollHorizontallyBy(dx, recycler, state)
        } catch (e: Exception) {
            Log.e("SafeGridLayoutManager", "Prevented scroll crash: ${e.message}")
            0
        }
    }

    final override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return try {
            super.scrollVerticallyBy(dy, recycler, state)
        } catch (e: Exception) {
            Log.e("SafeGridLayoutManager", "Prevented scroll crash: ${e.message}")
            0
        }
    }

    /**
     * A layout pass that throws is logged and swallowed, leaving the children as they were before
     * the call.
     */
    final override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            Log.e("SafeGridLayoutManager", "Prevented layout crash during rapid navigation: ${e.message}")
        }
    }
}
