package com.torlavio.tv

import android.view.View
import android.view.ViewGroup

/** The update overlay's Cancel (kind 2): takes the overlay off the screen. */
class OverlayClickListener(private val overlay: View, private val activity: MainActivity, private val kind: Int) : View.OnClickListener {
    /**
     * kind is not read, so every click removes the overlay.
     */
    override fun onClick(view: View) {
        (overlay.parent as? ViewGroup)?.removeView(overlay)
        // Cleared even when the overlay had no parent and nothing was removed.
        activity.overlayView = null
    }
}
