package com.torlavio.tv

import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatSpinner

/**
 * Mode selects the target type: 0 a favorites fragment, 1 to 3 popup or spinner objects, others a
 * menu helper.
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

            1 -> {
                val popupWindow = target as l.f_2
                // Nothing to reposition when the popup is not showing or has no entries.
                if (!popupWindow.b()) return
                if (popupWindow.h.size <= 0) return
                if ((popupWindow.h[0] as l.e_2).a.y) return
                val anchor = popupWindow.o
                // A hidden or missing anchor would leave the popup floating, so it is dismissed
                // instead.
                if (anchor == null || !anchor.isShown) {
                    popupWindow.dismiss()
                    return
                }
                for (item in popupWindow.h) {
                    (item as l.e_2).a.a()
                }
                return
            }

            2 -> {
                val popupWindow = target as l.C_2
                if (!popupWindow.b()) return
                val menuPopup = popupWindow.h
                if (!menuPopup.y) {
                    val anchor = popupWindow.m
                    if (anchor == null || !anchor.isShown) {
                        popupWindow.dismiss()
                        return
                    }
                    menuPopup.a()
                    return
                }
                return
            }

            3 -> {
                val spinner = target as AppCompatSpinner
                // The spinner popup is refreshed with the current text direction and alignment
                // only when it is not showing.
                if (!spinner.internalPopup.b()) {
                    spinner.f_3.l(
                        spinner.textDirection,
                        spinner.textAlignment
                    )
                }
                val observer = spinner.viewTreeObserver
                if (observer != null) {
                    // Removed after one run so this handler reacts to a single layout pass.
                    observer.removeOnGlobalLayoutListener(this)
                }
                return
            }

            else -> {
                val menuPopupHelper = target as m.C_2
                val anchorView = menuPopupHelper.H
                // Dismisses the menu when its anchor is detached or fully off screen; otherwise it
                // is updated in place.
                if (!anchorView.isAttachedToWindow || !anchorView.getGlobalVisibleRect(menuPopupHelper.F)) menuPopupHelper.dismiss()
                else {
                    menuPopupHelper.s()
                    menuPopupHelper.a()
                }
                return
            }
        }
    }
}
