package com.torlavio.tv.Utils

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.h0_2
import androidx.recyclerview.widget.n0_2
import androidx.recyclerview.widget.s0_2

open class SafeLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
    constructor(orientation: Int) : super(orientation)

    final override fun T0(): Boolean = false

    final override fun h0(direction: Int, focused: View): View? {
        try {
            if (p == LinearLayout.HORIZONTAL && H() > 0) {
                val position = h0_2.M(focused)
                if (position == -1) return null
                val lastPos = H() - 1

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
                            return focused
                        }
                    }
                }
            }
            return null
        } catch (e: Exception) {
            Log.e("SafeLinearLayoutManager", "Prevented focus search crash: ${e.message}")
            return focused
        }
    }

    final override fun c0(focused: View?, direction: Int, recycler: n0_2, state: s0_2): View? {
        try {
            if (p == LinearLayout.HORIZONTAL && H() > 0) {
                val position = h0_2.M(focused)
                if (position == -1) {
                    return super.c0(focused, direction, recycler, state)
                }
                val lastPos = H() - 1

                return when (direction) {
                    View.FOCUS_LEFT -> {
                        if (position == 0) {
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
                            H0(targetPos)
                            s(targetPos) ?: super.c0(focused, direction, recycler, state)
                        }
                    }
                    else -> super.c0(focused, direction, recycler, state)
                }
            }
            return super.c0(focused, direction, recycler, state)
        } catch (e: Exception) {
            Log.e("SafeLinearLayoutManager", "Prevented focus search failed crash: ${e.message}")
            return null
        }
    }

    final override fun G0(dx: Int, recycler: n0_2, state: s0_2): Int {
        return try {
            super.G0(dx, recycler, state)
        } catch (e: Exception) {
            Log.e("SafeLinearLayoutManager", "Prevented scroll crash: ${e.message}")
            0
        }
    }

    final override fun I0(dy: Int, recycler: n0_2, state: s0_2): Int {
        return try {
            super.I0(dy, recycler, state)
        } catch (e: Exception) {
            Log.e("SafeLinearLayoutManager", "Prevented scroll crash: ${e.message}")
            0
        }
    }

    final override fun o0(recycler: n0_2, state: s0_2) {
        try {
            super.o0(recycler, state)
        } catch (e: Exception) {
            Log.e("SafeLinearLayoutManager", "Prevented layout crash: ${e.message}")
        }
    }
}
