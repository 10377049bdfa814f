/*
 * Gives focus to the first row of a FavoritosFragment's list when run, and both mode values take
 * identical steps. Nothing happens once the fragment is detached or has lost its view. The row is
 * taken from the bound holder at position 0, then from the layout manager's view at 0, then from
 * the first attached child, whichever is found first.
 */
package com.torlavio.tv

class FavoritosFocusRunnable(
    private val fragment: FavoritosFragment,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                if (fragment.isAdded && fragment.view != null) {
                    val firstChild =
                        fragment.recyclerView.findViewHolderForAdapterPosition(0)?.itemView
                            ?: (fragment.recyclerView.layoutManager?.findViewByPosition(0))
                            ?: fragment.recyclerView.getChildAt(0)
                    firstChild?.requestFocus()
                }
                return
            }

            else -> {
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
