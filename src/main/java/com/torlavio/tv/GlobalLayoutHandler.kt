package com.torlavio.tv

import android.view.ViewTreeObserver

/**
 * Mode 0 focuses a favorites fragment's first item once its list is laid out. (Modes 1 and up were
 * AppCompat's own popup, spinner and menu listeners.)
 */
class GlobalLayoutHandler(
    private val target: Any,
    private val mode: Int
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        when (mode) {
            0 -> {
                val fragment = target as FavoritosFragment
                // Removed first so focus is requested only on the first layout; errors from a dead
                // observer are ignored.
                try {
                    if (fragment.recyclerView.viewTreeObserver.isAlive) {
                        fragment.recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                } catch (ignored: Exception) {
                }
                if (fragment.isAdded && fragment.view != null) {
                    val firstChild =
                        fragment.recyclerView.findViewHolderForAdapterPosition(0)?.itemView
                            ?: (fragment.recyclerView.layoutManager?.findViewByPosition(0))
                            ?: fragment.recyclerView.getChildAt(0)
                    firstChild?.requestFocus()
                }
                return
            }
        }
    }
}
