package com.torlavio.tv.Utils

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.h0_2
import androidx.recyclerview.widget.n0_2
import androidx.recyclerview.widget.s0_2
import com.torlavio.tv.R

open class SafeGridLayoutManager : GridLayoutManager {

    constructor(spanCount: Int) : super(spanCount)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    final override fun T0(): Boolean = false

    final override fun h0(direction: Int, focused: View): View? {
        try {
            val position = h0_2.M(focused)
            if (position == -1 || H() <= 0) return null

            val effectiveSpanCount = if (F < 1) 1 else F
            val count = H()
            val totalRows = (count - 1) / effectiveSpanCount + 1
            val lastPos = count - 1
            val lastRowStart = (totalRows - 1) * effectiveSpanCount

            when (direction) {
                View.FOCUS_UP -> {
                    // From the top row, leave the grid for the tab strip or a header control
                    if (position < effectiveSpanCount) {
                        var header = focused.rootView.findViewById<View>(R.id.close_button_layout_live)
                        if (header == null) header = focused.rootView.findViewById(R.id.close_button_layout)
                        if (header == null) header = focused.rootView.findViewById(R.id.spinner_rating)
                        if (header == null) header = focused.rootView.findViewById(R.id.searchMenuButton)

                        val tabs = focused.rootView.findViewById<RecyclerView>(R.id.tabs)
                        if (tabs != null && tabs.isShown && tabs.childCount > 0) {
                            return tabs.findFocus() ?: tabs.getChildAt(0) ?: tabs
                        }

                        if (header != null && header.isShown) return header
                        return null
                    }
                    val targetPos = position - effectiveSpanCount
                    return s(targetPos)
                }
                View.FOCUS_DOWN -> {
                    if (position >= lastRowStart) return focused
                    val targetPos = Math.min(position + effectiveSpanCount, lastPos)
                    return s(targetPos)
                }
                View.FOCUS_LEFT -> {
                    if (position % effectiveSpanCount == 0) return null
                    val targetPos = position - 1
                    return s(targetPos)
                }
                View.FOCUS_RIGHT -> {
                    // Keep focus at the end of a row or on the last item
                    if (position >= lastPos) return focused
                    val targetPos = position + 1
                    if (targetPos % effectiveSpanCount == 0) return focused
                    return s(targetPos)
                }
            }
            return null
        } catch (e: Exception) {
            Log.e("SafeGridLayoutManager", "Prevented focus search crash: ${e.message}")
            return focused
        }
    }

    final override fun c0(focused: View?, direction: Int, recycler: n0_2, state: s0_2): View? {
        try {
            val position = h0_2.M(focused)
            if (position == -1 || H() <= 0) {
                return super.c0(focused, direction, recycler, state)
            }
            
            val effectiveSpanCount = if (F < 1) 1 else F
            val count = H()
            val totalRows = (count - 1) / effectiveSpanCount + 1
            val lastPos = count - 1
            val lastRowStart = (totalRows - 1) * effectiveSpanCount
            
            return when (direction) {
                View.FOCUS_UP -> {
                    if (position < effectiveSpanCount) {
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
                        H0(targetPos)
                        s(targetPos) ?: super.c0(focused, direction, recycler, state)
                    }
                }
                View.FOCUS_DOWN -> {
                    if (position >= lastRowStart) {
                        focused
                    } else {
                        val targetPos = Math.min(position + effectiveSpanCount, lastPos)
                        H0(targetPos)
                        s(targetPos) ?: super.c0(focused, direction, recycler, state)
                    }
                }
                View.FOCUS_LEFT -> {
                    if (position % effectiveSpanCount == 0) {
                        null 
                    } else {
                        val targetPos = position - 1
                        H0(targetPos)
                        s(targetPos) ?: super.c0(focused, direction, recycler, state)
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
                            H0(targetPos)
                            s(targetPos) ?: super.c0(focused, direction, recycler, state)
                        }
                    }
                }
                else -> super.c0(focused, direction, recycler, state)
            }
        } catch (e: Exception) {
            Log.e("SafeGridLayoutManager", "Prevented focus search failed crash: ${e.message}")
        }
        return null
    }

    final override fun G0(dx: Int, recycler: n0_2, state: s0_2): Int {
        return try {
            super.G0(dx, recycler, state)
        } catch (e: Exception) {
            Log.e("SafeGridLayoutManager", "Prevented scroll crash: ${e.message}")
            0
        }
    }

    final override fun I0(dy: Int, recycler: n0_2, state: s0_2): Int {
        return try {
            super.I0(dy, recycler, state)
        } catch (e: Exception) {
            Log.e("SafeGridLayoutManager", "Prevented scroll crash: ${e.message}")
            0
        }
    }

    final override fun o0(recycler: n0_2, state: s0_2) {
        try {
            super.o0(recycler, state)
        } catch (e: Exception) {
            Log.e("SafeGridLayoutManager", "Prevented layout crash during rapid navigation: ${e.message}")
        }
    }
}
