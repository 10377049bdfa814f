/*
 * Linear layout manager whose focus overrides act only when the list is horizontal and has at
 * least one item. Moving right from the last item keeps focus there. After a failed search, it
 * scrolls one item left or right and returns that neighbour. Vertical lists and empty adapters get
 * LinearLayoutManager's behaviour. Scrolling, layout and focus search are wrapped so exceptions
 * are logged instead of propagating, and predictive item animations are disabled.
 */
package com.torlavio.tv.Utils

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class SafeLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
    /**
     * reverseLayout is fixed to false, so position 0 sits at the start edge.
     */
    constructor(context: Context, orientation: Int) : super(context, orientation, false)

    final override fun supportsPredictiveItemAnimations(): Boolean = false

    final override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
        try {
            if (orientation == LinearLayout.HORIZONTAL && itemCount > 0) {
                val position = getPosition(focused)
                if (position == -1) return null
                val lastPos = itemCount - 1

                // Only the right end is intercepted. FOCUS_LEFT returns null at every position, as
                // does every other direction, so the default search handles them.
                when (direction) {
                    View.FOCUS_LEFT -> {
                        if (position > 0) {
                            return null
                        }
                    }
                    View.FOCUS_RIGHT -> {
                        // Keep focus on the last item instead of leaving the list
                        if (position < lastPos) {
                            return null
                        } else {
                            // Moving right from the last item keeps focus on it.
                            return focused
                        }
                    }
                }
            }
            return null
        } catch (e: Exception) {
            Log.e("SafeLinearLayoutManager", "Prevented focus search crash: ${e.message}")
            // A caught exception keeps focus on the current view.
            return focused
        }
    }

    final override fun onFocusSearchFailed(focused: View, direction: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): View? {
        try {
            if (orientation == LinearLayout.HORIZONTAL && itemCount > 0) {
                val position = getPosition(focused)
                if (position == -1) {
                    return super.onFocusSearchFailed(focused, direction, recycler, state)
                }
                val lastPos = itemCount - 1

                return when (direction) {
                    View.FOCUS_LEFT -> {
                        // Moving left from position 0 yields no target from this method.
                        if (position == 0) {
                            null 
                        } else {
                            val targetPos = position - 1
                            // Scrolling asks for the neighbour to be laid out. If it is still
                            // detached, the superclass decides.
                            scrollToPosition(targetPos)
                            findViewByPosition(targetPos) ?: super.onFocusSearchFailed(focused, direction, recycler, state)
                        }
                    }
                    View.FOCUS_RIGHT -> {
                        if (position >= lastPos) {
                            focused
                        } else {
                            val targetPos = position + 1
                            scrollToPosition(targetPos)
                            findViewByPosition(targetPos) ?: super.onFocusSearchFailed(focused, direction, recycler, state)
                        }
                    }
                    else -> super.onFocusSearchFailed(focused, direction, recycler, state)
                }
            }
            // Reached for vertical orientation or an empty adapter.
            return super.onFocusSearchFailed(focused, direction, recycler, state)
        } catch (e: Exception) {
            Log.e("SafeLinearLayoutManager", "Prevented focus search failed crash: ${e.message}")
            // Unlike onInterceptFocusSearch, a caught exception here returns null rather than the
            // focused view.
            return null
        }
    }

    final override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return try {
            super.scrollHorizontallyBy(dx, recycler, state)
        } catch (e: Exception) {
            Log.e("SafeLinearLayoutManager", "Prevented scroll crash: ${e.message}")
            0
        }
    }

    final override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return try {
            super.scrollVerticallyBy(dy, recycler, state)
        } catch (e: Exception) {
            Log.e("SafeLinearLayoutManager", "Prevented scroll crash: ${e.message}")
            0
        }
    }

    final override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            Log.e("SafeLinearLayoutManager", "Prevented layout crash: ${e.message}")
        }
    }
}
